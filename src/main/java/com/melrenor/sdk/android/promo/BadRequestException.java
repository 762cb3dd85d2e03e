package com.melrenor.sdk.android.promo;

/**
 * Thrown by the client when the server rejects a request.
 *
 */
class BadRequestException extends Exception {
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across class changes.
	 */
	private static final long serialVersionUID = -7430171594303814521L;

	/**
	 * Creates a new instance of this class with the specified message
	 * @param message a non-null, non-empty string describing the exception
	 */
	public BadRequestException(String message) {
		super(message);
	}
}
