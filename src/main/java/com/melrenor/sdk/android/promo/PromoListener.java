package com.melrenor.sdk.android.promo;

/**
 * Interface definition for callbacks to be invoked from {@link Promo}
 * lifecycle milestones.
 * 
 */
public interface PromoListener {

	/**
	 * InterstitialPromo invokes these on the main thread through a Handler.
	 */
	public void onLoadPromo(Promo promo);

	public void onFailedToLoadPromo(Promo promo, PromoError error);

	public void onPromoShown(Promo promo);

	public void onPromoClosed(Promo promo);
}
