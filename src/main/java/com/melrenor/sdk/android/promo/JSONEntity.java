/*
 * Wraps an AbstractJSONObject's JSON text as an Apache HttpClient string entity, optionally
 * encoded with a given charset name.
 */
package com.melrenor.sdk.android.promo;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.StringEntity;

class JSONEntity extends StringEntity {
	public JSONEntity(AbstractJSONObject object)
			throws UnsupportedEncodingException {
		super(object.toJSON().toString());
	}

	public JSONEntity(AbstractJSONObject object, Charset encoding)
			throws UnsupportedEncodingException {
		super(object.toJSON().toString(), encoding.toString());
	}
}
