/*
 * Static helpers for the package: debug logging, permission checks, tablet detection from screen
 * size and density, and a cached lookup of the app's launcher activity.
 */
package com.melrenor.sdk.android.promo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

class SDKHelper {

	private static String MAIN_ACTIVITY = null;

	final static boolean DEBUG = true;

	/**
	 * Writes at debug level under the given tag.
	 */
	public static void debugLog(String TAG, String MSG) {
		Log.d(TAG, MSG);
	}

	/**
	 * 
	 * @param context
	 * @param permissionName
	 * @return this method will return true if application provided in input
	 *         permission is enabled else false. this method will throw
	 *         RuntimeException when input context is null.
	 */
	public static boolean checkPermission(final Context context,
			final String permissionName) {
		int status = PackageManager.PERMISSION_DENIED;
		if (context == null) {
			throw new RuntimeException("Given context can not be null");
		}
		status = context.checkCallingOrSelfPermission(permissionName);
		if (status == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when the screen-layout size bits equal XLARGE and the density is one of
	 * the five listed buckets; for example, an xlarge screen at DENSITY_XXHIGH returns false.
	 */
	public static boolean isTabletDevice(Context activityContext) {
		// Verify that the device is a tablet.
		boolean device_large = ((activityContext.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		if (device_large) {
			// the context may be the application's, so the metrics come from its resources
			DisplayMetrics metrics = activityContext.getResources().getDisplayMetrics();

			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_TV
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Queries the launcher activities of the app's own package and caches the first match in the
	 * static field, so later calls skip the query. A null result is not cached, so the query
	 * repeats on the next call.
	 */
	public static String getLaunchActivity(Context context) {
		if (MAIN_ACTIVITY != null) {
			return MAIN_ACTIVITY;
		}
		Context ctx = context.getApplicationContext();
		String packageName = ctx.getPackageName();		 
	    final PackageManager pm = ctx.getPackageManager();
	    Intent intent = new Intent(Intent.ACTION_MAIN, null);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.setPackage(packageName);
	 
	    final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
	 
	    // Returns on the first element, so only the order PackageManager gives decides which
	    // activity is chosen.
	    for (ResolveInfo resolve : matches) {
	        final String className = resolve.activityInfo.name;
	        debugLog(SDKHelper.class.getName(), "resolve : " + className);
	        MAIN_ACTIVITY = className;
	        return MAIN_ACTIVITY;
	    }
	    return null;
	}
}
