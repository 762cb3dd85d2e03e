/*
 * Builds the example app's only screen on MelrenorActivity. onCreate first initializes the sdk
 * with the app key. It then adds a 320x50 banner pinned to the bottom centre and asks it for a
 * promo. Last, it makes an interstitial whose listener shows it as soon as its page has loaded.
 */
package com.melrenor.sdk.android;

import android.os.Bundle;

import com.melrenor.sdk.android.promo.InterstitialPromo;
import com.melrenor.sdk.android.promo.MelrenorActivity;
import com.melrenor.sdk.android.promo.Promo;
import com.melrenor.sdk.android.promo.PromoError;
import com.melrenor.sdk.android.promo.PromoListener;
import com.melrenor.sdk.android.promo.PromoPosition;
import com.melrenor.sdk.android.promo.PromoSize;
import com.melrenor.sdk.android.promo.PromoView;

/**
 * The app's launch activity: it starts the sdk, shows a banner at the
 * bottom of the screen and an interstitial once it has loaded.
 */
public class MainActivity extends MelrenorActivity {

	/** The app key given to this app for the promo api */
	static final String APP_KEY = "melrenor-example";

	/** The interstitial shown over this activity */
	InterstitialPromo interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSDK(APP_KEY);

		PromoView banner = getPromoView(new PromoSize(320, 50));
		// The banner supplies its own layout params, and addContentView lays it over the existing
		// content with them.
		addContentView(banner, banner.getLayoutParams());
		banner.setPosition(PromoPosition.BOTTOM_CENTER);
		banner.request(true);

		interstitial = new InterstitialPromo(this, APP_KEY);
		interstitial.setListener(new PromoListener() {
			@Override
			public void onLoadPromo(Promo promo) {
				// show is called only from onLoadPromo, so the interstitial is never shown before
				// its page is there; the other three callbacks do nothing in this app.
				interstitial.show();
			}

			@Override
			public void onFailedToLoadPromo(Promo promo, PromoError error) {
			}

			@Override
			public void onPromoShown(Promo promo) {
			}

			@Override
			public void onPromoClosed(Promo promo) {
			}
		});
		interstitial.request(true);
	}
}
