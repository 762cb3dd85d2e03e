package com.melrenor.sdk.android.promo;

/**
 * Holds the app key, udid, uaid, device and OS for a sync request. Every field is final and set
 * once in the constructor, and the class extends AbstractJSONObject.
 */
class SDKSyncRequest extends AbstractJSONObject {

	private final Device device;
	private final String appKey;
	private final String udid;
	private final String uaid;
	private final OS os;

	public SDKSyncRequest(String appKey, String udid, String uaid,
			Device device, OS os) {
		this.appKey = appKey;
		this.udid = udid;
		this.uaid = uaid;
		this.device = device;
		this.os = os;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getUdid() {
		return udid;
	}

	public String getUaid() {
		return uaid;
	}

	public Device getDevice() {
		return device;
	}

	public OS getOs() {
		return os;
	}
}
