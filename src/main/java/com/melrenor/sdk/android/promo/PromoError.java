package com.melrenor.sdk.android.promo;

/**
 * Enum of error codes possible from a
 * {@link PromoListener#onFailedToLoadPromo} callback.
 * 
 */
public enum PromoError {
	/**
	 * INVALID_APPKEY follows an authentication failure, and NETWORK_ERROR follows a connect
	 * timeout.
	 */
	INVALID_APPKEY, SERVER_ERROR, NETWORK_ERROR, FREQUENT_REQUEST,
}
