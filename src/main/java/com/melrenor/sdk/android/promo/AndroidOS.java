package com.melrenor.sdk.android.promo;

import android.os.Build;
import android.util.Log;

import java.util.StringTokenizer;

/**
 * A concrete implementation of an OS. The name of this instance equals
 * the string <code>Android</code> and the version of this instance 
 * equals the version of the OS the application is being executed on.
 *
 */
class AndroidOS extends OS {
	
	private static final String name = "Android";
	
	/**
	 * Creates a new instance of this class using the running Android version.
	 */
	public AndroidOS() {
		this(Build.VERSION.RELEASE);
	}
	
	/**
	 * Creates a new instance of this class using the Android version specified.
	 * 
	 * @param versionString a non-null, non-empty string representation of the android version
	 */
	public AndroidOS(String versionString) {
		super(name, "", getVersionObject(versionString));
		
		// version is the field inherited from OS, set by the super call above.
		Log.i("os", "version ; " +version.toJSON().toString());
		Log.i("os", "os : " + toJSON().toString());
	}
	
	/**
	 * Gets the version object of the string version passed in.
	 * @param version the string report of the os version
	 * @return the parsed version object
	 */
	private static Version getVersionObject(String version) {
		Log.i("os", version);
		StringTokenizer token = new StringTokenizer(version, ".");
		// The version is split on dots: "4.0.3" gives 4, 0, 3 and "4.1" gives 4, 1, 0. Parts
		// beyond the third are ignored. Each part is read up to its first non-digit, so "4.4W"
		// gives 4, 4, 0, and a part that starts with none counts as 0.
		int major = leadingNumber(token.nextToken());
		int minor = token.hasMoreTokens() ? leadingNumber(token.nextToken()) : 0;
		int revision = token.hasMoreTokens() ? leadingNumber(token.nextToken()) : 0;
		return new Version(major, minor, revision);
	}
	
	/**
	 * Reads the digits a part of the version starts with.
	 * @param part a part of the version, such as "4W"
	 * @return the number they make, or 0 if there are none
	 */
	private static int leadingNumber(String part) {
		return Integer.valueOf("0" + part.replaceAll("\\D.*", ""));
	}
}
