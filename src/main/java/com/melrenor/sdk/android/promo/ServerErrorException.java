package com.melrenor.sdk.android.promo;

/**
 * Checked exception carrying a server error message; load() reports it to the listener as
 * SERVER_ERROR.
 */
class ServerErrorException extends Exception {

	private static final long serialVersionUID = -1190389199072822921L;

	public ServerErrorException(String string) {
		super(string);
	}

}
