/*
 * Checks MelrenorActivity.initSDK against the test server. The sync request carries the app key,
 * the device id, the app's package as uaid, and the device and os objects. Exactly one access
 * token is fetched and it ends up cached. A null key is rejected with NullPointerException. The
 * second test clears the sdk's context and main activity, then checks that destroying a screen
 * before any initSDK raises nothing.
 */
package com.melrenor.sdk.android.promo;

import static com.melrenor.sdk.android.promo.PromoTestSupport.APP_KEY;
import static com.melrenor.sdk.android.promo.PromoTestSupport.cachedToken;
import static com.melrenor.sdk.android.promo.PromoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import promoapi.PromoApiStub;

/**
 * Initializing the sdk from an activity: the device is synced and the
 * access token is fetched and cached.
 */
@RunWith(RobolectricTestRunner.class)
public class MelrenorSDKTest {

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
	@SuppressWarnings("unchecked")
	public void initSyncsTheDeviceAndCachesItsToken() throws Exception {
		MelrenorActivity activity = Robolectric.buildActivity(MelrenorActivity.class).setup().get();

		activity.initSDK(APP_KEY);

		// The token is waited for on the main looper rather than checked at once, since the sync
		// and token calls do not finish within initSDK.
		waitFor("the token", () -> cachedToken(APP_KEY) != null);
		Map<String, Object> sync = stub.received("sync").get(0);
		assertEquals(APP_KEY, sync.get("appKey"));
		assertEquals(PromoTestSupport.udid(), sync.get("udid"));
		assertNotNull(sync.get("udid"));
		assertEquals("com.melrenor.sdk.android", sync.get("uaid"));
		assertEquals("Phone", ((Map<String, Object>) sync.get("device")).get("form"));
		assertEquals("Android", ((Map<String, Object>) sync.get("os")).get("name"));
		assertEquals(1, stub.received("promo/access_token").size());
		assertEquals(PromoTestSupport.udid(), stub.received("promo/access_token").get(0).get("udid"));

		try {
			activity.initSDK(null);
			throw new AssertionError("a null key was taken");
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void screenClosedBeforeTheSdkIsInitializedIsLeftAlone() throws Exception {
		// as in a new process, restored to a screen that does not initialize the sdk
		MelrenorSDK.getInstance().context = null;
		// MAIN_ACTIVITY is set to null through reflection, together with the cleared context
		// above.
		ReflectionHelpers.setStaticField(SDKHelper.class, "MAIN_ACTIVITY", null);

		// Passing is the whole check: destroy must not throw when the sdk has neither a context
		// nor a main activity.
		Robolectric.buildActivity(MelrenorActivity.class).setup().destroy();
	}
}
