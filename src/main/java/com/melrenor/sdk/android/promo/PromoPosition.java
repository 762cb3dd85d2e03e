package com.melrenor.sdk.android.promo;

/**
 * Enumeration of locations to place {@link PromoView} when attaching to a
 * {@link android.app.Activity}.
 * 
 */
public enum PromoPosition {

	/**
	 * Both placements are horizontally centered; the constant picks the top or bottom edge.
	 */
	BOTTOM_CENTER,
	TOP_CENTER
}
