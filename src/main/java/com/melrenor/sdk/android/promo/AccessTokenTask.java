package com.melrenor.sdk.android.promo;

import android.content.Context;

import java.util.concurrent.FutureTask;

/**
 * A specific task configuration used to get the Access Token from the
 * Melrenor API.
 *
 */
class AccessTokenTask extends FutureTask<String> {
		
	/**
	 * Creates a new instance of this class. Attaches it to the AccessTokenCallable
	 * @param context the application context.
	 */
	public AccessTokenTask(Context context) {
		// As a FutureTask, the callable runs at most once. Later run() calls do nothing, and get()
		// returns the first result.
		super(new AccessTokenCallable(context));
	}
}
