/*
 * Carries the operating system's name, build and version, which requests send as a nested os
 * object with the version nested inside it. The fields are protected so code in this package, the
 * tests included, reads them directly.
 */
package com.melrenor.sdk.android.promo;

/**
 * Represents the operating system the sdk runs on: its name, its build and
 * its version. An instance made with the default constructor holds none of
 * them.
 *
 */
class OS extends AbstractJSONObject {
	
	/** The name of the operating system */
	protected final String name;
	
	/** The build of the operating system */
	protected final String build;
	
	/** The version of the operating system */
	protected final Version version;
	
	/**
	 * Creates a new instance of this class with no name, build or version.
	 */
	public OS() {
		// Used where a request needs an os but has none to give, as MelrenorClientTest does for
		// its stale show request.
		this(null, null, null);
	}
	
	/**
	 * Creates a new instance of this class with the specified parameters.
	 * 
	 * @param name the name of the operating system
	 * @param build the build of the operating system
	 * @param version the version of the operating system
	 */
	public OS(String name, String build, Version version) {
		this.name = name;
		this.build = build;
		this.version = version;
	}
}
