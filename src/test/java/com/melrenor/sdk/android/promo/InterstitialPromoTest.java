/*
 * Checks InterstitialPromo against the test server, with the sdk already initialized by
 * PromoTestSupport. The first test follows one interstitial from request to close. The size sent
 * is the screen in density-independent pixels, and the page reaches the WebView only on the main
 * thread. The promo is ready only after its page finishes, a second request or show while it is up
 * does nothing, and the close link takes it off the screen. The second test checks that a cached
 * token the api rejects is replaced and the load still succeeds.
 */
package com.melrenor.sdk.android.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The interstitial: loaded for the screen's size, shown over the activity's
 * content and closed by its close link.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialPromoTest extends PromoTestSupport {

	private static final String CLOSE_URL = "http://close.melrenor.view/";

	@Test
	@SuppressWarnings("unchecked")
	public void interstitialLoadsShowsOnceAndCloses() throws Exception {
		InterstitialPromo promo = new InterstitialPromo(activity, APP_KEY);
		promo.setListener(listener);
		WebView webView = webViewOf(promo);

		promo.request(true);

		// the page goes to the WebView on the main thread, not on the load thread
		for (long end = System.currentTimeMillis() + 10000; ReflectionHelpers.getField(promo,
				"loadThread") != null && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// The load thread has finished but the main looper has not run yet, so no HTML may be in
		// the WebView at this point.
		assertNull(html(webView));
		waitFor("the page", () -> html(webView) != null);
		Map<String, Object> body = stub.received("promo/interstitial.html").get(0);
		Map<String, Object> size = (Map<String, Object>) body.get("size");
		float density = activity.getResources().getDisplayMetrics().density;
		// For example 1080 pixels at density 3 gives width 360; the body's numbers come back as
		// Double, hence the cast to double.
		assertEquals((double) (int) (activity.getResources().getDisplayMetrics().widthPixels / density),
				size.get("width"));
		assertTrue((Double) size.get("height") > 0);
		assertEquals(true, body.get("testMode"));
		assertTrue(html(webView).contains(CLOSE_URL));
		assertFalse(promo.isReady());

		finishPage(webView);
		assertTrue(promo.isReady());
		assertEquals(Arrays.asList("load"), listener.events);

		promo.show();
		PromoTestSupport.idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(content, webView.getParent());
		assertEquals(Arrays.asList("load", "shown"), listener.events);

		// Requesting and showing again while the interstitial is up must not ask the server for a
		// second page.
		promo.request(true);
		promo.show();
		idleFor(300);
		assertEquals(1, stub.received("promo/interstitial.html").size());

		assertTrue(click(webView, CLOSE_URL));
		assertEquals(Arrays.asList("load", "shown", "closed"), listener.events);
		assertNull(webView.getParent());
	}

	@Test
	public void expiredTokenIsReplacedAndTheInterstitialLoads() throws Exception {
		cacheToken(APP_KEY, "stale");
		InterstitialPromo promo = new InterstitialPromo(activity, APP_KEY);
		promo.setListener(listener);
		WebView webView = webViewOf(promo);

		promo.request(false);

		waitFor("the page", () -> html(webView) != null);
		// The stale token was still the one sent first, and by the time the page has loaded a
		// different token is cached.
		assertEquals("stale", stub.received("promo/interstitial.html").get(0).get("tokenId"));
		assertNotEquals("stale", cachedToken(APP_KEY));
		finishPage(webView);
		assertTrue(listener.has("load"));
	}
}
