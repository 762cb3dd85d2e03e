/*
 * Posts JSON requests to the promo api over plain HTTP and turns the answer's status code into the
 * sdk's exceptions. The chained setters fill fields that belong to the whole instance, so one
 * client can't build two requests at the same time. post reads the base address from a system
 * property on every call, then sends the request. Its finally block clears accept, path and entity
 * whether or not the call failed, so the next request starts empty. Each post makes and closes its
 * own http client, and no connection is kept between calls.
 */
package com.melrenor.sdk.android.promo;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * The service call client to the promo api. A request is built by chaining
 * <code>accept</code>, <code>path</code> and <code>entity</code>, and sent
 * with <code>post</code>; each post starts again from the base address.
 *
 */
class MelrenorClient {
	
	/** The system property that holds the base address of the promo api */
	static final String BASE_URL_PROPERTY = "melrenor.api.url";
	
	/** The base address used when the property is not set */
	private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
	
	/** How long to wait for a connection or an answer, in milliseconds */
	private static final int TIMEOUT_MILLIS = 15000;
	
	/** The value of the Accept header, or null to send none */
	private String accept;
	
	/** The path below the base address, one segment at a time */
	private StringBuilder path = new StringBuilder();
	
	/** The object sent as the body, or null to send none */
	private AbstractJSONObject entity;
	
	/**
	 * Sets the media type accepted in the answer.
	 * 
	 * @param type the value of the Accept header
	 * @return this client
	 */
	public MelrenorClient accept(String type) {
		this.accept = type;
		return this;
	}
	
	/**
	 * Appends one segment to the path of the request.
	 * 
	 * @param segment a non-null path segment
	 * @return this client
	 */
	public MelrenorClient path(String segment) {
		// The slash goes only between segments, so path("promo").path("access_token") gives
		// promo/access_token with no leading slash; the base address supplies that.
		if (path.length() > 0)
			path.append('/');
		path.append(segment);
		return this;
	}
	
	/**
	 * Sets the object sent as the body of the request in JSON format.
	 * 
	 * @param object the body of the request
	 * @return this client
	 */
	public MelrenorClient entity(AbstractJSONObject object) {
		this.entity = object;
		return this;
	}
	
	/**
	 * Posts the request built so far and clears it.
	 * 
	 * @return the body of the answer
	 * @throws BadRequestException when the api rejects the request; the message is the body
	 * @throws AuthenticationException when the api answers 401 or 403
	 * @throws ServerErrorException when the api answers 5xx
	 * @throws ConnectTimeoutException when the api can't be reached or does not answer in time
	 */
	public String post() throws BadRequestException, AuthenticationException,
			ServerErrorException, ConnectTimeoutException {
		// Read on every post, so changing the property affects the next call; PromoTestSupport
		// points the client at its test server this way.
		String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
		// A slash is added only when the base lacks one, so bases with and without a trailing
		// slash both end up with exactly one slash before the path.
		MelrenorHttpMessage message = new MelrenorHttpMessage(URI.create(
				(base.endsWith("/") ? base : base + "/") + path));
		message.setMethod(MelrenorHttpMethod.POST);
		if (accept != null)
			message.setHeader("Accept", accept);
		
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT_MILLIS)
				.setSocketTimeout(TIMEOUT_MILLIS).build();
		// Plain http only: the SSL classes of the http client clash with the old org.apache.http
		// classes that the Android platform holds.
		CloseableHttpClient httpClient = HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(
						RegistryBuilder.<ConnectionSocketFactory>create()
								.register("http", PlainConnectionSocketFactory.getSocketFactory())
								.build()))
				.setDefaultRequestConfig(config).build();
		int status;
		String body;
		try {
			if (entity != null)
				message.setEntity(new JSONEntity(entity, Charset.forName("UTF-8")));
			HttpResponse response = httpClient.execute(message);
			status = response.getStatusLine().getStatusCode();
			// An answer without an entity reads as the empty string, so the returned body and the
			// exception messages are never null.
			body = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			// Every I/O failure, whether a refused connection or a socket timeout, is reported as
			// ConnectTimeoutException with the cause's text as the message; the cause itself is
			// not attached.
			throw new ConnectTimeoutException(e.toString());
		} finally {
			// Cleared even when execute throws, so a failed post can't leave its path or body
			// behind for the next one.
			accept = null;
			path = new StringBuilder();
			entity = null;
			try {
				httpClient.close();
			} catch (IOException ignore) {
			}
		}
		
		// Checked from the most specific case: 5xx first, then 401 and 403, then any other 4xx.
		// For example 503 gives ServerErrorException and 404 gives BadRequestException. Any status
		// below 400, 3xx included, returns the body.
		if (status >= 500)
			throw new ServerErrorException(body);
		if (status == 401 || status == 403)
			throw new AuthenticationException(body);
		if (status >= 400)
			throw new BadRequestException(body);
		return body;
	}
}
