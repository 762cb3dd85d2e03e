/*
 * Keeps one random id per install in private shared preferences and caches it in a static field.
 * syncContext must be called with a context before getOpenUDIDInContext returns anything but null.
 * Both methods are synchronized on the class, so two calls can't read-or-create at the same time
 * and end up with two ids.
 */
package com.melrenor.sdk.android.promo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds the unique id of this device. The id is made once and kept in the
 * "melrenor.openudid" preferences, so it stays the same after a restart.
 *
 */
class MelrenorUDID {
	
	/** The name of the preferences that keep the id */
	private static final String PREFERENCES = "melrenor.openudid";
	
	/** The key the id is kept under */
	private static final String UDID_KEY = "openudid";
	
	/** The id of this device, null until syncContext is called */
	private static String openUDID;
	
	/**
	 * Reads the id of this device from the preferences of the given context,
	 * making and keeping a new one the first time.
	 * 
	 * @param context a non-null application context
	 */
	static synchronized void syncContext(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE);
		openUDID = preferences.getString(UDID_KEY, null);
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is already stored when syncContext
			// returns and the next start reads the same one.
			preferences.edit().putString(UDID_KEY, openUDID).commit();
		}
	}
	
	/**
	 * Gets the id of this device.
	 * 
	 * @return the id, or null if syncContext has not been called yet
	 */
	static synchronized String getOpenUDIDInContext() {
		return openUDID;
	}
}
