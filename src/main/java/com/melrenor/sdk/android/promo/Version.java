package com.melrenor.sdk.android.promo;

/**
 * A version number made of its major, minor and revision parts.
 *
 */
class Version extends AbstractJSONObject {
	
	/** The major part of the version */
	protected final int major;
	
	/** The minor part of the version */
	protected final int minor;
	
	/** The revision part of the version */
	protected final int revision;
	
	/**
	 * Creates a new instance of this class with the specified parts.
	 * 
	 * @param major the major part of the version
	 * @param minor the minor part of the version
	 * @param revision the revision part of the version
	 */
	public Version(int major, int minor, int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}
}
