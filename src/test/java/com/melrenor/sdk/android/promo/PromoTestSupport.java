/*
 * Shared setup and helpers for the sdk's Robolectric tests. Before each test in a subclass it
 * starts a PromoApiStub server, points MelrenorClient at it through the base address property, and
 * resets the sdk's initialized and synched flags. It then builds a MelrenorActivity, initializes
 * the sdk and waits until a token is cached; after each test it stops the server. The static
 * helpers drive the main looper while waiting for background work, reach the promo views'
 * WebViews, and call the WebView client's callbacks by hand for page loads and link clicks.
 */
package com.melrenor.sdk.android.promo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import promoapi.PromoApiStub;

/**
 * What the tests share: the stand-in promo api, a fresh sdk, waiting for the
 * sdk's threads, and standing in for the pages that Robolectric's WebView
 * does not run. Tests that extend it start with the sdk initialized from an
 * activity and its token cached.
 */
public class PromoTestSupport {

	public static final String APP_KEY = "test-app-key";

	protected PromoApiStub stub;
	protected MelrenorActivity activity;
	/**
	 * JUnit makes a new instance for each test, so this list of events starts empty every time.
	 */
	protected final Events listener = new Events();

	@Before
	public void initializeSdk() throws Exception {
		stub = startStub();
		activity = Robolectric.buildActivity(MelrenorActivity.class).setup().get();
		activity.initSDK(APP_KEY);
		// Tests begin only once the token is cached, so their first promo request already has one.
		waitFor("the token", () -> cachedToken(APP_KEY) != null);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Starts the stand-in on a free port, points the client at it and makes the sdk start anew. */
	public static PromoApiStub startStub() throws Exception {
		// Port 0 asks for any free port, and baseUrl then gives the address of the one chosen.
		PromoApiStub stub = new PromoApiStub(0);
		stub.start();
		System.setProperty(MelrenorClient.BASE_URL_PROPERTY, stub.baseUrl());
		// The sdk instance is shared by every test in the JVM, so its flags are cleared to make
		// the next initSDK start again rather than carry state from an earlier test.
		MelrenorSDK.getInstance().isInitialized = false;
		MelrenorSDK.getInstance().isSynched = false;
		return stub;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Each pass runs the tasks queued on the main looper, where the sdk's results arrive; ten
		// seconds at 20 ms sleeps allows about 500 passes.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			idle();
			Thread.sleep(20);
		}
		// One more idle after the condition holds, so anything posted along with the awaited state
		// has also run before the test goes on.
		idle();
	}

	/** Runs the main looper for the given time, for checking that nothing comes. */
	public static void idleFor(long millis) throws InterruptedException {
		// Unlike waitFor it never ends early, which suits tests that check an event did not
		// happen.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
	}

	public static void idle() {
		// Runs every task due now on the main looper; tasks posted with a delay stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stands in for the window manager, which Robolectric lacks: it shows or hides the activity's
	 * window, and the views in it are told.
	 */
	public static void showWindow(Activity activity, boolean visible) {
		ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
				"dispatchAppVisibility", ClassParameter.from(boolean.class, visible));
		// runToEndOfTasks also runs delayed tasks, so work the visibility change schedules for
		// later has run on return.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	/** @return the access token cached for the app key, or null */
	public static String cachedToken(String appKey) {
		// The token is kept in the same preferences as the device id, under the app key plus
		// .token, for example test-app-key.token.
		return RuntimeEnvironment.getApplication().getSharedPreferences("melrenor.openudid",
				Context.MODE_PRIVATE).getString(appKey + ".token", null);
	}

	/**
	 * Lets a test seed a cached token, such as one the server will reject as stale.
	 */
	public static void cacheToken(String appKey, String token) {
		RuntimeEnvironment.getApplication().getSharedPreferences("melrenor.openudid",
				Context.MODE_PRIVATE).edit().putString(appKey + ".token", token).commit();
	}

	/** @return the device id that the sdk sends */
	public static String udid() {
		return MelrenorUDID.getOpenUDIDInContext();
	}

	/** @return the WebView of the banner that is showing */
	public static WebView showing(PromoView view) {
		// A PromoView's first child is a ViewFlipper holding the two WebViews.
		return (WebView) ((ViewFlipper) view.getChildAt(0)).getCurrentView();
	}

	/** @return the WebView of the banner that is not showing, where the next promo loads */
	public static WebView standby(PromoView view) {
		ViewFlipper flipper = (ViewFlipper) view.getChildAt(0);
		// With two children, 1 minus the displayed index picks the other one: 0 gives 1 and 1
		// gives 0.
		return (WebView) flipper.getChildAt(1 - flipper.getDisplayedChild());
	}

	/** @return the WebView of an interstitial */
	public static WebView webViewOf(InterstitialPromo promo) throws Exception {
		// Read by reflection with setAccessible, since the test needs the exact WebView the
		// interstitial loads into.
		Field field = InterstitialPromo.class.getDeclaredField("webView");
		field.setAccessible(true);
		return (WebView) field.get(promo);
	}

	/** @return the HTML last loaded into the WebView, or null */
	public static String html(WebView webView) {
		// Only loadDataWithBaseURL calls are seen here; a page opened with loadUrl reads as null.
		return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** Stands in for the page: it has finished loading. */
	public static void finishPage(WebView webView) {
		// A null url is passed, so the client's onPageFinished must not depend on it.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		idle();
	}

	/** Stands in for the page: the user follows a link. */
	@SuppressWarnings("deprecation")
	public static boolean click(WebView webView, String url) {
		// The client's own answer is returned: true when it took the link over, false when the
		// WebView should load it.
		boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		idle();
		return handled;
	}

	/**
	 * Stands in for the page's script calling a JavaScript interface, as a WebView does: only
	 * through a public method marked with JavascriptInterface.
	 */
	public static void callScript(WebView webView, String name, String method, String argument)
			throws Exception {
		Object target = shadowOf(webView).getJavascriptInterface(name);
		// getMethods lists public methods only, so a method that is not public fails here even
		// with the annotation.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				// The one argument is always a string, so a matching method that takes anything
				// else fails inside invoke.
				m.invoke(target, argument);
				return;
			}
		}
		throw new AssertionError(name + "." + method + " can't be called from a page");
	}

	/** A listener that notes each call, in order. */
	public static class Events implements PromoListener {
		public final List<String> events = new ArrayList<String>();

		@Override
		public synchronized void onLoadPromo(Promo promo) {
			events.add("load");
		}

		@Override
		public synchronized void onFailedToLoadPromo(Promo promo, PromoError error) {
			// The error is added through its string form, for example failed followed by the
			// error's text.
			events.add("failed " + error);
		}

		@Override
		public synchronized void onPromoShown(Promo promo) {
			events.add("shown");
		}

		@Override
		public synchronized void onPromoClosed(Promo promo) {
			events.add("closed");
		}

		public synchronized boolean has(String event) {
			return events.contains(event);
		}
	}
}
