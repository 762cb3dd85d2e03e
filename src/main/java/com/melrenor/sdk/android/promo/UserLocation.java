/*
 * Immutable altitude, latitude and longitude that a promo request nests as its location object.
 * The constructor takes altitude first, so UserLocation(10.5, 52.5, 13.4) has latitude 52.5.
 */
package com.melrenor.sdk.android.promo;

/**
 * The last known location of the user, sent with a promo request.
 *
 */
class UserLocation extends AbstractJSONObject {
	
	/** The altitude in meters */
	protected final double altitude;
	
	/** The latitude in degrees */
	protected final double latitude;
	
	/** The longitude in degrees */
	protected final double longitude;
	
	/**
	 * Creates a new instance of this class with the specified coordinates.
	 * 
	 * @param altitude the altitude in meters
	 * @param latitude the latitude in degrees
	 * @param longitude the longitude in degrees
	 */
	public UserLocation(double altitude, double latitude, double longitude) {
		this.altitude = altitude;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
