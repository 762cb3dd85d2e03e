package com.melrenor.sdk.android.promo;

/**
 * Thrown by the client when an authentication issue is encountered while
 * making services calls to the server or api.
 *
 */
class AuthenticationException extends Exception {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across changes to this class.
	 */
	private static final long serialVersionUID = 1885902308436675061L;

	/**
	 * Creates a new instance of this class with the specified message
	 * @param message a non-null, non-empty string describing the exception
	 */
	public AuthenticationException(String message) {
		super(message);
	}
}
