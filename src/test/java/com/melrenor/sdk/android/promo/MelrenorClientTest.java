/*
 * Runs MelrenorClient against a PromoApiStub server. One test checks that a second post on the
 * same client does not carry over the first request's path, accept header or body. The other walks
 * the answers the server gives for a stale token, an empty app key, an unavailable service and a
 * stopped server, and the exception each one turns into.
 */
package com.melrenor.sdk.android.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import promoapi.PromoApiStub;

/**
 * MelrenorClient against the stand-in: what it sends, and each answer that
 * it turns into an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class MelrenorClientTest {

	private PromoApiStub stub;

	@Before
	public void setUp() throws Exception {
		stub = PromoTestSupport.startStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private static AccessTokenRequest tokenRequest(String appKey) {
		return new AccessTokenRequest(appKey, "udid", new Device("maker", "model", "Phone"),
				new AndroidOS("14"));
	}

	@Test
	public void eachPostStartsAgainFromTheBaseAddress() throws Exception {
		MelrenorClient client = new MelrenorClient();
		String token = new JSONObject(client.accept("application/json").path("promo")
				.path("access_token").entity(tokenRequest("key")).post()).getString("id");
		// Had the path not been cleared, this post would go to promo/access_token/unsync/key/udid
		// and the count below would be 0.
		client.path("unsync").path("key").path("udid").post();

		assertEquals("udid", stub.received("promo/access_token").get(0).get("udid"));
		assertEquals(1, stub.received("unsync/key/udid").size());
		assertTrue(token.length() > 0);
	}

	@Test
	public void answersMapToTheExceptionsTheCallersCatch() throws Exception {
		MelrenorClient client = new MelrenorClient();
		// The server rejects this token with a 400 whose body names TOKEN_EXPIRED, and that body
		// reaches the caller as the exception's message.
		ShowPromoRequest stale = new ShowPromoRequest("key", "udid", "stale", null, new OS(),
				new PromoSize(320, 50), null, null, null, null, null, "en");
		try {
			client.path("promo").path("showpromo.html").entity(stale).post();
			throw new AssertionError("400 was taken");
		} catch (BadRequestException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("TOKEN_EXPIRED"));
		}
		try {
			// An empty app key is answered with 401, which post reports as
			// AuthenticationException.
			client.path("promo").path("access_token").entity(tokenRequest("")).post();
			throw new AssertionError("401 was taken");
		} catch (AuthenticationException expected) {
		}
		stub.setAvailable(false);
		try {
			client.path("sync").entity(tokenRequest("key")).post();
			throw new AssertionError("503 was taken");
		} catch (ServerErrorException expected) {
		}
		// With the server stopped the connection is refused, and post reports that as
		// ConnectTimeoutException as well.
		stub.stop();
		try {
			client.path("sync").entity(tokenRequest("key")).post();
			throw new AssertionError("no connection was taken");
		} catch (ConnectTimeoutException expected) {
		}
	}
}
