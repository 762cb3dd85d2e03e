package com.melrenor.sdk.android.promo;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * Extends HttpEntityEnclosingRequestBase to add a setter for
 * the HttpMethod enumeration which will be used by the class to set the
 * http method type for this message.
 * @see com.melrenor.sdk.android.promo.MelrenorHttpMethod
 *
 */
@SuppressWarnings("serial")
class MelrenorHttpMessage extends HttpEntityEnclosingRequestBase {
	
	/** The name of the Content-Type Header */
	private static final String CONTENT_TYPE = "Content-Type";
	
	/** The default value of the Content-Type header */
	private static final String DEFAULT_CONTENT_TYPE = "application/json";
	
	/** The enumerated value of the http method type */
	private MelrenorHttpMethod method;
	
	/**
	 * Creates a new instance of this class, by default it sets the message
	 * content type to application/json. 
	 */
	public MelrenorHttpMessage()
	{	
		super();
		// setHeader replaces any existing Content-Type rather than adding a second one.
		setHeader(CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
	}

	/**
	 * Creates a new instance of this class with the supplied Uri, by default
	 * it sets the message content type to application/json. 
	 * 
	 * @param uri a non-null uri of the message
	 */
	public MelrenorHttpMessage(URI uri)
	{	
		super();
		setURI(uri);
		setHeader(CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
	}
	
	/**
	 * Creates a new instance of this class with the supplied Uri. No
	 * content type header is set.
	 * 
	 * @param uri a non-null, non-empty string describing the message uri
	 */
	public MelrenorHttpMessage(String uri)
	{	
		super();
		// URI.create throws IllegalArgumentException for a malformed string.
		setURI(URI.create(uri));
	}
	
	/**
	 * Sets the enumerated value describing the request message type
	 *
	 * @param method the melrenor enumerated value version of the 
	 * request type
	 */
	public void setMethod(MelrenorHttpMethod method) {
		this.method = method;
	}

	/**
	 * Overrides the default implemented abstract method and returns the
	 * string representation of the an melrenor method enumerated type.
	 * 
	 * @return the string representation of the message type, i.e POST, GET, etc.
	 */
	@Override
	public String getMethod() {
		// setMethod must be called before the request is executed; with no method set, this throws
		// NullPointerException.
		return method.name();
	}
}
