/*
 * Runs MainActivity through its whole lifecycle under Robolectric, against a PromoApiStub server
 * that is started before the test and stopped after it. The test checks that the banner sits at
 * the bottom centre and loads a 320x50 promo. It checks that the interstitial is shown over the
 * content once its page finishes, and that the device is registered with the server. It also
 * checks that only finishing this app's own activity unsyncs the device, and that a later start
 * syncs it again.
 */
package com.melrenor.sdk.android;

import static com.melrenor.sdk.android.promo.PromoTestSupport.finishPage;
import static com.melrenor.sdk.android.promo.PromoTestSupport.html;
import static com.melrenor.sdk.android.promo.PromoTestSupport.idleFor;
import static com.melrenor.sdk.android.promo.PromoTestSupport.standby;
import static com.melrenor.sdk.android.promo.PromoTestSupport.waitFor;
import static com.melrenor.sdk.android.promo.PromoTestSupport.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melrenor.sdk.android.promo.MelrenorActivity;
import com.melrenor.sdk.android.promo.PromoTestSupport;
import com.melrenor.sdk.android.promo.PromoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import promoapi.PromoApiStub;

/**
 * The example app started through its lifecycle against the stand-in promo
 * api, as the README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private PromoApiStub stub;

	@Before
	public void setUp() throws Exception {
		stub = PromoTestSupport.startStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void appShowsItsPromosAndUnsyncsWhenItIsFinished() throws Exception {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = app.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		PromoView banner = (PromoView) content.getChildAt(0);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

		// The banner loads into the WebView its flipper is not showing, so that is where the page
		// is looked for.
		waitFor("the banner", () -> html(standby(banner)) != null);
		assertTrue(html(standby(banner)).contains("320x50"));
		WebView interstitial = webViewOf(activity.interstitial);
		waitFor("the interstitial", () -> html(interstitial) != null);
		// Calling the WebView client's onPageFinished fires onLoadPromo, and MainActivity's
		// listener then shows the interstitial, which puts it on the content view.
		finishPage(interstitial);
		assertSame(content, interstitial.getParent());
		String udid = (String) stub.received("sync").get(0).get("udid");
		assertTrue(stub.devices(MainActivity.APP_KEY).contains(udid));

		// Destroying some other MelrenorActivity must not unsync this device; idleFor gives a
		// stray unsync half a second to arrive before the count is checked.
		Robolectric.buildActivity(MelrenorActivity.class).setup().destroy();
		idleFor(500);
		assertEquals(0, stub.received("unsync/" + MainActivity.APP_KEY + "/" + udid).size());

		app.pause().stop().destroy();
		waitFor("the unsync", () -> stub.received("unsync/" + MainActivity.APP_KEY + "/" + udid).size() == 1);
		assertTrue(stub.devices(MainActivity.APP_KEY).isEmpty());

		int syncs = stub.received("sync").size();
		// A new MainActivity syncs the same udid again, because the id kept in preferences
		// outlives the destroyed activity.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("a new sync", () -> stub.received("sync").size() > syncs);
		assertTrue(stub.devices(MainActivity.APP_KEY).contains(udid));
	}
}
