package com.melrenor.sdk.android.promo;

import android.content.Context;
import android.os.Build;

/**
 * Represents a specific device running melrenor to access the promotional
 * api. Its properties are fixed once created.
 *
 */
class Device extends AbstractJSONObject {
	
	/** The manufacturer of the device */
	protected final String manufacturer;
	
	/** The model of the device */
	protected final String model;
	
	/** The form factor of the device */
	protected final String form;
	
	/**
	 * Creates a new instance of the device with the supplied context
	 * 
	 * @param context application context
	 */
	public Device(Context context) {
		// Build.BRAND is what gets sent as the manufacturer.
		this.manufacturer = Build.BRAND;
		this.model = Build.MODEL;
		// The form is always either "Tablet" or "Phone".
		this.form = (SDKHelper.isTabletDevice(context)) ? "Tablet" : "Phone";
	}
	
	/**
	 * Creates a new instance of the device with the supplied string parameters.
	 * 
	 * @param manufacturer the manufacturer name
	 * @param model the model name
	 * @param form the form factor
	 */
	public Device(String manufacturer, String model, String form) {
		// Values are stored as given. toJSON omits null ones, but equals needs all three to be
		// non-null.
		this.manufacturer = manufacturer;
		this.model = model;
		this.form = form;
	}
	
	/**
	 * Gets the manufacturer of the device.
	 * 
	 * @return the value of the manufacturer
	 */
	public String getManufacturer() {
		return manufacturer;
	}
	
	/**
	 * Gets the model name of the device.
	 * 
	 * @return the value of the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Gets the form name of the device.
	 * 
	 * @return the value of the form factor
	 */
	public String getForm() {
		return form;
	}
	
	/**
	 * Returns a boolean describing whether this object matches the 
	 * object type and value type of the object passed in to the method.
	 * 
	 * @return true if the object passed in matches the object, false if 
	 * the object is null or the types do not match.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		if(obj == this) return true;
		// Comparing exact classes means an instance of a subclass never equals a plain Device.
		if(obj.getClass() != getClass()) return false;
		Device device = (Device) obj;
		// form, manufacturer and model of this object must be non-null, since equals is called on
		// each of them.
		if(form.equals(device.form) && manufacturer.equals(device.manufacturer)
			&& model.equals(device.model))
			return true;
		else
			return false;
	}	
}
