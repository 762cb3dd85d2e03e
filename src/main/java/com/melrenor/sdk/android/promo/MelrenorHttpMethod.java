package com.melrenor.sdk.android.promo;

/**
 * An enumerated type highlighting and preconfiguring the a set of
 * common HTTP request methods that should be used with the rest api.
 *
 */
enum MelrenorHttpMethod {
	/**
	 * getMethod sends name(), so the constant names must match the HTTP verbs exactly.
	 */
	POST,
	GET,
	PUT,
	DELETE;
}
