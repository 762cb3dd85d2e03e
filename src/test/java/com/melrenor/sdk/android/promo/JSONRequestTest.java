/*
 * Checks what the request objects become through toJSON, how AndroidOS reads a release string into
 * a Version, and how MelrenorUDID keeps its id. The first test builds a full ShowPromoRequest and
 * reads back each nested object. It shows that inherited fields are written, that a null birthday
 * and an empty keyword list are left out, and that the os build goes out as an empty string. The
 * version test covers short, long and suffixed release strings, and the id test clears the
 * preferences to act as a fresh install.
 */
package com.melrenor.sdk.android.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The JSON bodies that the sdk posts, the operating system's version that
 * they carry, and the device id that they send.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONRequestTest {

	@Test
	public void showRequestWritesNestedObjectsInheritedFieldsAndSkipsEmptyValues() throws Exception {
		// The null argument is the birthday and new Date(1000) becomes localTime, as the
		// assertions below read them back.
		ShowPromoRequest request = new ShowPromoRequest("key", "udid", "token",
				new Device("maker", "model", "Phone"), new AndroidOS("4.1"), new PromoSize(320, 50),
				Arrays.asList("shoes", "travel"), new Date(1000), null, PromoRequest.Gender.MALE,
				new UserLocation(10.5, 52.5, 13.4), "en_US", true);

		JSONObject json = request.toJSON();

		JSONObject os = json.getJSONObject("os");
		assertEquals("Android", os.getString("name"));
		// The build comes out as an empty string rather than being left out, and the os object
		// holds exactly name, build and version.
		assertEquals("", os.getString("build"));
		JSONObject version = os.getJSONObject("version");
		assertEquals(4, version.getInt("major"));
		assertEquals(1, version.getInt("minor"));
		assertEquals(0, version.getInt("revision"));
		assertEquals(3, os.length());

		assertEquals("Phone", json.getJSONObject("device").getString("form"));
		assertEquals(320, json.getJSONObject("size").getInt("width"));
		assertEquals(50, json.getJSONObject("size").getInt("height"));
		assertEquals(52.5, json.getJSONObject("location").getDouble("latitude"), 0);
		assertEquals("travel", json.getJSONArray("keywords").getString(1));
		// The date is written as its milliseconds since the epoch, so Date(1000) reads back as
		// 1000.
		assertEquals(1000, json.getLong("localTime"));
		assertEquals("MALE", json.getString("gender"));
		assertEquals(true, json.getBoolean("testMode"));
		assertFalse("a null birthday is left out", json.has("birthday"));

		request.setKeywords(new ArrayList<String>());
		assertFalse("empty keywords are left out", request.toJSON().has("keywords"));
	}

	@Test
	public void androidVersionIsReadInUpToThreeParts() {
		assertVersion(4, 0, 3, new AndroidOS("4.0.3"));
		assertVersion(5, 0, 0, new AndroidOS("5"));
		assertVersion(7, 1, 2, new AndroidOS("7.1.2.9"));
		// As these cases show, missing parts become 0, parts past the third are dropped, and the
		// trailing W still leaves minor 4.
		assertVersion(4, 4, 0, new AndroidOS("4.4W"));
	}

	private static void assertVersion(int major, int minor, int revision, AndroidOS os) {
		Version version = os.version;
		assertEquals(major, version.major);
		assertEquals(minor, version.minor);
		assertEquals(revision, version.revision);
	}

	@Test
	public void deviceIdIsMadeOnceAndKeptAcrossRestarts() {
		Context context = RuntimeEnvironment.getApplication();
		MelrenorUDID.syncContext(context);
		String udid = MelrenorUDID.getOpenUDIDInContext();
		assertNotNull(udid);
		assertEquals(udid, MelrenorUDID.getOpenUDIDInContext());

		// a restart reads it again from the preferences
		MelrenorUDID.syncContext(context);
		assertEquals(udid, MelrenorUDID.getOpenUDIDInContext());
		// Read straight from the preferences to prove syncContext stored the id there, under the
		// name and key MelrenorUDID uses.
		assertEquals(udid, context.getSharedPreferences("melrenor.openudid", 0).getString("openudid", null));

		// another install makes another id
		context.getSharedPreferences("melrenor.openudid", 0).edit().clear().commit();
		MelrenorUDID.syncContext(context);
		assertNotEquals(udid, MelrenorUDID.getOpenUDIDInContext());
	}
}
