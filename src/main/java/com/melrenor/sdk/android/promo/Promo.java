package com.melrenor.sdk.android.promo;

import android.app.Activity;

/**
 * Interface for Promo object.
 */
public interface Promo {
	/**
	 * Load the ad from service if necessary.
	 */
	public void request(boolean testMode);

	/**
	 * Load the ad from service with specified request.
	 * 
	 * @param request
	 */
	public void request(PromoRequest request);

	/**
	 * InterstitialPromo delivers callbacks on the main thread; passing null stops them.
	 */
	public void setListener(PromoListener _listener);

	/**
	 * Recycle all resources that hosted internally.
	 */
	public void destroy(Activity activity);

	/**
	 * Return the status of loading status of Promo.
	 * 
	 * @return {@code false} if the promo is in the loading state
	 */
	public boolean isReady();
}
