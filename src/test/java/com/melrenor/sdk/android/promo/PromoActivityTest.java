/*
 * Follows links out of promos into PromoActivity. A banner link starts PromoActivity with the link
 * in REDIRECT_URI and counts as the promo being shown. Inside PromoActivity, Play store links
 * become market links and are sent out, market links go out unchanged, other web links load in its
 * own WebView, and other schemes are left unhandled. An interstitial link also passes an OBJECT_ID
 * under which MelrenorCarrier holds two references. Closing PromoActivity then closes the
 * interstitial and releases those references.
 */
package com.melrenor.sdk.android.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Following a promo's link: PromoActivity is started with it, and opens web
 * links itself, store links in the store, and inline interstitial HTML.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest extends PromoTestSupport {

	private static final String LINK = "http://localhost/promo/landing.html";

	/**
	 * PromoActivity's WebView is taken as the first child of its content view.
	 */
	private static WebView contentWebView(PromoActivity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void bannerLinkOpensPromoActivityWhichLoadsWebLinksAndSendsStoreLinksToTheStore()
			throws Exception {
		PromoView view = activity.getPromoView(new PromoSize(320, 50));
		view.setListener(listener);
		view.request(true);
		waitFor("the promo", () -> html(standby(view)) != null);

		assertTrue(click(standby(view), LINK));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PromoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(LINK, started.getStringExtra("REDIRECT_URI"));
		assertTrue(listener.has("shown"));

		PromoActivity promoActivity = Robolectric.buildActivity(PromoActivity.class, started).setup().get();
		WebView webView = contentWebView(promoActivity);
		assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());

		// The store page link comes out as a market link with the same id query, and PromoActivity
		// starts an activity for it.
		assertTrue(click(webView, "https://play.google.com/store/apps/details?id=com.example.game"));
		assertEquals("market://details?id=com.example.game",
				shadowOf(promoActivity).getNextStartedActivity().getDataString());
		assertTrue(click(webView, "market://details?id=com.example.other"));
		assertEquals("market://details?id=com.example.other",
				shadowOf(promoActivity).getNextStartedActivity().getDataString());
		assertTrue(click(webView, "https://localhost/next.html"));
		assertEquals("https://localhost/next.html", shadowOf(webView).getLastLoadedUrl());
		// false means the client leaves the link to the WebView, so a mailto link is not taken
		// over.
		assertFalse(click(webView, "mailto:promo@localhost"));
	}

	@Test
	public void interstitialLinkIsClosedWithPromoActivity() throws Exception {
		InterstitialPromo promo = new InterstitialPromo(activity, APP_KEY);
		promo.setListener(listener);
		WebView interstitial = webViewOf(promo);
		promo.request(true);
		waitFor("the page", () -> html(interstitial) != null);
		PromoTestSupport.finishPage(interstitial);
		promo.show();

		assertTrue(click(interstitial, LINK));

		Intent started = shadowOf(activity).getNextStartedActivity();
		String uuid = started.getStringExtra("OBJECT_ID");
		assertEquals(LINK, started.getStringExtra("REDIRECT_URI"));
		// Two references are held under the id while PromoActivity is open; which objects they are
		// is not checked here.
		assertEquals(2, MelrenorCarrier.getRefs(uuid).size());

		// With HTML in MELRENOR_INTERSTITIAL, PromoActivity loads that HTML instead of the link.
		started.putExtra("MELRENOR_INTERSTITIAL", "<html>inline</html>");
		ActivityController<PromoActivity> controller = Robolectric.buildActivity(PromoActivity.class, started).setup();
		assertEquals("<html>inline</html>", html(contentWebView(controller.get())));

		// Closing PromoActivity reports the interstitial closed and empties the carrier's
		// references; idle lets the posted callbacks run first.
		controller.pause().stop().destroy();
		PromoTestSupport.idle();
		assertEquals(Arrays.asList("load", "shown", "closed"), listener.events);
		assertTrue(MelrenorCarrier.getRefs(uuid).isEmpty());
	}
}
