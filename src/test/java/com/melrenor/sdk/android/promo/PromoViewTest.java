package com.melrenor.sdk.android.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The banner: what it asks the api for, how it shows the answer, its
 * failures, its refresh and where it is placed.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoViewTest extends PromoTestSupport {

	/**
	 * Uses the activity's getPromoView with a 320 by 50 size, the same size later found in the
	 * posted body and in the page text "320x50". It hooks up the shared listener so that its
	 * events can be asserted.
	 */
	private PromoView banner() {
		PromoView view = activity.getPromoView(new PromoSize(320, 50));
		view.setListener(listener);
		return view;
	}

	private List<Map<String, Object>> shown() {
		return stub.received("promo/showpromo.html");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bannerAsksForThePromoAndFlipsToItWhenThePageIsReady() throws Exception {
		PromoView view = banner();
		PromoRequest request = new PromoRequest(PromoRequest.Gender.FEMALE, null,
				new HashSet<String>(Arrays.asList("shoes", "travel")));
		request.setBirthDate(1990, 0, 15);
		request.setTestMode(true);
		// Kept to check the swap: once the new page finishes, the page that was showing becomes
		// the standby one.
		WebView first = showing(view);

		view.request(request);

		// The answer is loaded into the standby WebView, not the showing one, so the test waits on
		// that view's html.
		waitFor("the promo", () -> html(standby(view)) != null);
		Map<String, Object> body = shown().get(0);
		assertEquals(APP_KEY, body.get("appKey"));
		assertEquals(cachedToken(APP_KEY), body.get("tokenId"));
		assertEquals(new HashSet<Object>(Arrays.asList("shoes", "travel")),
				new HashSet<Object>((List<Object>) body.get("keywords")));
		assertEquals("FEMALE", body.get("gender"));
		assertEquals((double) request.getBirthDate().getTime(), body.get("birthday"));
		assertEquals(true, body.get("testMode"));
		assertEquals(320.0, ((Map<String, Object>) body.get("size")).get("width"));
		WebView next = standby(view);
		assertTrue(html(next).contains("shoes"));
		assertTrue(html(next).contains("320x50"));
		// The view counts as ready once the html is in, but load must not fire until the page
		// finishes, as the next steps check.
		assertTrue(view.isReady());
		assertFalse(listener.has("load"));

		// Finishing the standby page is what flips the two WebViews and fires load.
		finishPage(next);

		assertSame(next, showing(view));
		assertSame(first, standby(view));
		assertTrue(listener.has("load"));
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		// An empty app key must end in INVALID_APPKEY at the listener.
		PromoView noKey = new PromoView(activity, new PromoSize(320, 50), "");
		noKey.setListener(listener);
		noKey.request(true);
		waitFor("invalid key", () -> listener.has("failed INVALID_APPKEY"));

		stub.setAvailable(false);
		banner().request(true);
		waitFor("server error", () -> listener.has("failed SERVER_ERROR"));

		stub.stop();
		banner().request(true);
		waitFor("network error", () -> listener.has("failed NETWORK_ERROR"));
		assertFalse(listener.has("load"));
	}

	@Test
	public void expiredTokenIsReplacedAndTheBannerLoads() throws Exception {
		cacheToken(APP_KEY, "stale");
		PromoView view = banner();

		view.request(true);

		// The view must fetch a new token and ask again: body 0 carries the stale token, body 1
		// the fresh one, which is now the cached token.
		waitFor("the promo", () -> html(standby(view)) != null);
		assertEquals("stale", shown().get(0).get("tokenId"));
		String fresh = cachedToken(APP_KEY);
		assertNotEquals("stale", fresh);
		assertEquals(fresh, shown().get(1).get("tokenId"));
	}

	@Test
	public void refreshFollowsTheScreenAndTheWindowAndStopsWithTheView() throws Exception {
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		PromoView view = banner();
		frame.addView(view);
		PromoTestSupport.showWindow(activity, true);
		// Gives the showing page a refresh of "1", so that refreshes come well inside
		// assertRefreshes' wait and assertQuiet's 1.8 seconds.
		PromoTestSupport.callScript(showing(view), "REFRESH_OUT", "getRefresh", "1");

		view.request(true);
		assertRefreshes();

		Context app = RuntimeEnvironment.getApplication();
		// Screen off must pause the refresh and screen on resume it; hiding and showing the window
		// must do the same.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertQuiet();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertRefreshes();

		PromoTestSupport.showWindow(activity, false);
		assertQuiet();
		PromoTestSupport.showWindow(activity, true);
		assertRefreshes();

		// stopLoading only pauses the refresh, since a later screen-on starts it again; destroy is
		// what ends it.
		view.stopLoading();
		assertQuiet();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertRefreshes();

		view.destroy(activity);
		assertQuiet();
	}

	/**
	 * Waits for two new show requests rather than one, so a single request already under way when
	 * the check starts cannot pass it alone.
	 */
	private void assertRefreshes() throws Exception {
		int count = shown().size();
		waitFor("a refresh", () -> shown().size() >= count + 2);
	}

	/** Checks that no promo is asked for in more than the refresh time, once one under way is done. */
	private void assertQuiet() throws Exception {
		// The first 300 ms let a request that has already started land before the count is taken;
		// the next 1500 ms must add none.
		idleFor(300);
		int count = shown().size();
		idleFor(1500);
		assertEquals(count, shown().size());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void placementAndSizeFollowTheParentAndTheDensity() {
		PromoView view = banner();
		// xhdpi scales by 2, so the 320 by 50 size becomes 640 by 100 pixels.
		assertEquals(640, view.getLayoutParams().width);
		assertEquals(100, view.getLayoutParams().height);

		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view);
		view.setPosition(PromoPosition.TOP_CENTER);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
		view.setPosition(PromoPosition.BOTTOM_CENTER);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
		assertEquals(640, view.getLayoutParams().width);

		frame.removeView(view);
		// In a RelativeLayout, the position becomes layout rules instead of gravity. Moving to the
		// bottom must also clear the top rule set before (back to 0), not only add
		// ALIGN_PARENT_BOTTOM.
		RelativeLayout relative = new RelativeLayout(activity);
		relative.addView(view);
		view.setPosition(PromoPosition.TOP_CENTER);
		int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		view.setPosition(PromoPosition.BOTTOM_CENTER);
		rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(100, view.getLayoutParams().height);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bannerSendsTheGpsLocationWithFineLocationGranted() throws Exception {
		// Grants fine location and enables GPS with a last known fix, whose altitude, latitude and
		// longitude must reach the body's location map.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setAltitude(34.0);
		gps.setLatitude(52.52);
		gps.setLongitude(13.40);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);

		// as on a device, where a calling-permission check outside an IPC call is denied
		Context device = new ContextWrapper(activity) {
			@Override
			public int checkCallingPermission(String permission) {
				return PackageManager.PERMISSION_DENIED;
			}
		};

		// Built on the wrapper directly, with no listener. The location must still arrive even
		// though the wrapper denies checkCallingPermission.
		new PromoView(device, new PromoSize(320, 50), APP_KEY).request(true);

		waitFor("the request", () -> shown().size() > 0);
		Map<String, Object> location = (Map<String, Object>) shown().get(0).get("location");
		assertEquals(34.0, location.get("altitude"));
		assertEquals(52.52, location.get("latitude"));
		assertEquals(13.40, location.get("longitude"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	@SuppressWarnings("unchecked")
	public void tabletSyncsAndLoadsABanner() throws Exception {
		PromoView view = banner();
		view.request(true);

		waitFor("the promo", () -> html(standby(view)) != null);
		// An xlarge screen must count as a tablet in both the sync body and the show body. With no
		// location set up here, the show body carries none.
		assertEquals("Tablet", ((Map<String, Object>) stub.received("sync").get(0).get("device")).get("form"));
		assertEquals("Tablet", ((Map<String, Object>) shown().get(0).get("device")).get("form"));
		assertNull(shown().get(0).get("location"));
	}
}
