package com.melrenor.sdk.android.promo;

/**
 * A class to hold the params required to post to the server to get a new
 * access token.
 *
 */
class AccessTokenRequest extends AbstractJSONObject {
	/** The App key for the MelreNor API */
	private String appKey;
	
	/** The unique device identifier */
	private String udid;
	
	/** The details of the device */
	private Device device;
	
	/** The name and version of the operating system */
	private OS os;
	
	/** 
	 * Creates a new instance of this class with the specified parameters.
	 * 
	 * @param appKey a non-null application key
	 * @param udid a non-null universal unique identifier of the device
	 * @param device a non-null description of the device
	 * @param os a non-null name and version of operating system
	 */
	public AccessTokenRequest(String appKey, String udid, Device device,
			OS os) {
		// Field names become the JSON keys in toJSON, so renaming appKey, udid, device or os
		// changes the request body the server receives. The device is written as a nested object.
		this.appKey = appKey;
		this.udid = udid;
		this.device = device;
		this.os = os;
	}
	
	/**
	 * Gets the value of the app key.
	 * 
	 * @return the value of the application key
	 */
	public String getAppKey() {
		return appKey;
	}
	
	/**
	 * Sets the value of the app key with the value specified.
	 * 
	 * @param key the application key to set
	 */
	public void setAppKey(String key) {
		// A null key set here is omitted from the JSON rather than sent as null.
		this.appKey = key;
	}
	
	/**
	 * Gets the value of the universal unique identifier.
	 * 
	 * @return the value of the universal unique identifier
	 */
	public String getUdid() {
		return udid;
	}
	
	/**
	 * Sets the value of the udid to the value specified.
	 * 
	 * @param udid the value to set as the udid
	 */
	public void setUdid(String udid) {
		this.udid = udid;
	}

	/**
	 * Gets the value of the device.
	 * 
	 * @return the value of the current device
	 */
	public Device getDevice() {
		return device;
	}
	
	/**
	 * Sets the value of the device to the value specified.
	 * 
	 * @param device the value to set as the device
	 */
	public void setDevice(Device device) {
		this.device = device;
	}
	
	/**
	 * Gets the value of the operating system.
	 * 
	 * @return the value of the current operating system
	 */
	public OS getOs() {
		return os;
	}
	
	/**
	 * Sets the value of the operating system to the value specified.
	 * 
	 * @param os the value to set of the operating system
	 */
	public void setOs(OS os) {
		this.os = os;
	}
}
