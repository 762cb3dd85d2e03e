package com.melrenor.sdk.android.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A callable task for futures used to get the Access Token.
 *
 */
class AccessTokenCallable implements Callable<String> {
	/** A private static final lock */
	private static final Object lock = new Object();
	
	/** The context passed */
	private Context context;
	
	/**
	 * Creates a new instance of this callable class using the supplied
	 * context. This object holds only the application specific context.
	 * 
	 * @param context a non-null context
	 */
	public AccessTokenCallable(Context context) {
		// Only the application context is kept, so the passed activity is not held by this task.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Called when a future is run on this; returns the stored access token
	 * or gets a new one from the api.
	 */
	@Override
	public String call() throws Exception {
		// synchronize with a static final object
		synchronized(lock) {
		
			MelrenorSDK sdk = MelrenorSDK.getInstance();
			String appKey = sdk.getAppKey();
			
			MelrenorClient client = new MelrenorClient();
			
			SharedPreferences mPreferences = context.getSharedPreferences(
					"melrenor.openudid", Context.MODE_PRIVATE);
			
			// The token is stored per app key; for example, key "abc" is saved as "abc.token".
			// MelrenorSDK.init clears this same preference.
			String tokenKey = appKey + ".token";
			String accessToken = mPreferences.getString(tokenKey, null);
			
			SDKHelper.debugLog(AccessTokenCallable.class.getName(),
					"Token from pref : " + (accessToken != null ? "present" : "none"));
			// A cached token skips the network call entirely.
			if (accessToken != null) {
				return accessToken;
			}
			
			/*
			 * Request a new access token from the API.
			 */
			String udid = MelrenorUDID.getOpenUDIDInContext();
			
			AccessTokenRequest request = new AccessTokenRequest(
					appKey, udid, new Device(context), new AndroidOS());
			
			try {
				String responseString = client.accept("application/json")
								.path("promo").path("access_token")
								.entity(request).post();
				
				SDKHelper.debugLog(AccessTokenCallable.class.getName(),
						"Access token response received");
				
				JSONObject jsonObject = new JSONObject(responseString);
				accessToken = jsonObject.getString("id");
				
				SDKHelper.debugLog(AccessTokenCallable.class.getName(),
						"Token received from post");
				
				// commit writes synchronously, so the next caller under the lock reads this value
				// back.
				mPreferences.edit().putString(tokenKey, accessToken).commit();
				
				SDKHelper.debugLog(AccessTokenCallable.class.getName(),
						"Token saved : " + (mPreferences.getString(tokenKey,
								null) != null));
				
			} catch (BadRequestException e) {
				Log.d(AccessTokenCallable.class.getName(),e.getMessage());
			} catch (ServerErrorException e) {
				Log.d(AccessTokenCallable.class.getName(),e.getMessage());
			} catch (AuthenticationException e) {
				Log.d(AccessTokenCallable.class.getName(),e.getMessage());
			} catch (JSONException e) {
				Log.d(AccessTokenCallable.class.getName(),e.getMessage());
			}
			return accessToken;
		}
	}
}
