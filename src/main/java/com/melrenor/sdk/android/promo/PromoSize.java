/*
 * Holds a promo region's width and height as immutable ints. Requests carry it as a nested size
 * object; for example PromoSize(320, 50) posts width 320 and height 50.
 */
package com.melrenor.sdk.android.promo;

/**
 * The size of a promo region in density-independent pixels. It is sent to
 * the api as an object with its width and height.
 *
 */
public class PromoSize {
	
	/** The width of the promo region */
	private final int width;
	
	/** The height of the promo region */
	private final int height;
	
	/**
	 * Creates a new instance of this class with the specified size.
	 * 
	 * @param width the width of the promo region
	 * @param height the height of the promo region
	 */
	public PromoSize(int width, int height) {
		// Nothing is checked here: zero or negative sizes are kept exactly as given.
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Gets the width of the promo region.
	 * 
	 * @return the value of the width
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Gets the height of the promo region.
	 * 
	 * @return the value of the height
	 */
	public int getHeight() {
		return height;
	}
}
