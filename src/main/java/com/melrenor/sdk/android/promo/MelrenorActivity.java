package com.melrenor.sdk.android.promo;

import android.app.Activity;

/**
 * A concrete implementation of a basic activity that also manages the 
 * sdk lifecycle when extended.
 */
public class MelrenorActivity extends Activity {
	
	/**
	 * Gets the melrenor sdk. It performs no validation; it simply returns
	 * the singleton instance of the sdk.
	 * 
	 * @return the melrenor instance of the sdk
	 */
	protected MelrenorSDK getMelrenorSDK() {
		return MelrenorSDK.getInstance();
	}
	
	/**
	 * Gets a new instance of the promo view configured for the specified
	 * size.
	 * 
	 * @param size a non-null view size object
	 * @return a new instance of the promo view
	 */
	protected PromoView getPromoView(PromoSize size) {
		return getMelrenorSDK().getPromoView(this, size);
	}
	
	/**
	 * Calls the sdk initalize method essentially setting the appkey.
	 * The appkey must be entered else an exception will be 
	 * thrown
	 * 
	 * @param appkey the application key and required information to interact
	 * with the promotional sdk
	 */
	protected void initSDK(String appkey) {
		// Null is rejected here before reaching init, which would otherwise store it as the key.
		if (appkey == null)
			throw new NullPointerException();
		
		// The activity itself is passed in; init keeps only its application context.
		getMelrenorSDK().init(this, appkey);
	}
	
	/**
	 * Calls super onDestroy, also it notifies the sdk that this activity is being
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		// The sdk is notified before super.onDestroy. destroy only acts when this activity is the
		// launch activity.
		getMelrenorSDK().destroy(this);
		super.onDestroy();
	}
}
