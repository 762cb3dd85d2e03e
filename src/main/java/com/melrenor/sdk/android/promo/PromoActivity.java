package com.melrenor.sdk.android.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * This class is a support Activity class for the special request from Promo
 * Ads.
 * 
 */
public class PromoActivity extends Activity {
	// Private variables
	private WebView webView;

	/**
	 * Calls onPromoClosed only when a listener was stored for this OBJECT_ID. It must run before
	 * MelrenorCarrier.removeAll drops the entries.
	 */
	private void notifyOnClose() {
		SDKHelper.debugLog("notify", "notifying onClose");
		Bundle extras = this.getIntent().getExtras();
		String uuid = extras.getString("OBJECT_ID");
		String listenerKey = String.format("%s::listener", uuid);
		String promoKey = String.format("%s::promo", uuid);

		if (MelrenorCarrier.refs.containsKey(listenerKey)) {
			PromoListener listener = (PromoListener) MelrenorCarrier.refs
					.get(listenerKey);
			Promo promo = (Promo) MelrenorCarrier.refs.get(promoKey);
			listener.onPromoClosed(promo);
		}
	}

	/**
	 * Checks if the URL is in regular format; i.e it does not have
	 * play.google.com and market.android.com as host for example.
	 * 
	 * @param url
	 *            which is the target url to check.
	 * @return
	 */
	protected boolean isRegularURl(Uri url) {
		String scheme = url.getScheme();
		String host = url.getHost();

		// Only http and https count as regular. Store hosts are excluded so they reach market
		// handling instead.
		if (!("http".equals(scheme) || "https".equals(scheme))) {
			return false;
		} else if (("play.google.com".equals(host) || "market.android.com"
				.equals(host))) {
			return false;
		}

		return true;
	}

	/**
	 * Checks if the url is pointing to Android Market
	 * 
	 * @param url
	 *            which is the target url to check.
	 * @return
	 */
	protected boolean isMarketUrl(Uri url) {
		String scheme = url.getScheme();
		String host = url.getHost();

		// True for http(s) links on a store host or for any market: link. A null scheme is never a
		// market URL.
		if ((scheme != null ? (("http".equals(scheme) || "https".equals(scheme))
				&& (("play.google.com".equals(host) || "market.android.com"
						.equals(host))))
				: false)
				|| ("market".equals(scheme))) {
			return true;
		}

		return false;
	}

	/**
	 * Converts the Google market URL to Android market's format. It also
	 * converts the URL that is bearing Google Market site; example:
	 * http://market.android.com/details?id=com.abc
	 * 
	 * @param url
	 *            which is the target url to proccess as Google market URL.
	 */
	protected void processMarketUri(Uri url) {
		String query = url.getQuery();

		try {
			// try to look for market schema
			Uri marketUri = Uri.parse(String.format("market://details?%s",
					query));
			SDKHelper.debugLog("marketUri", marketUri.toString());
			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
		} catch (ActivityNotFoundException e) {
			// if market schema is not found, use google market's website
			Uri httpUri = Uri
					.parse(String.format(
							"http://play.google.com/store/apps/details?%s",
							query));
			SDKHelper.debugLog("marketUri Not Found", httpUri.toString());
			startActivity(new Intent(Intent.ACTION_VIEW, httpUri));
		}
	}

	/**
	 * WebViewClient object to process URL override.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(view.getContext(), "error: " + description,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null) {
				return false;
			}

			// Semi-transparent background of the webview
			PromoActivity.this.webView.setBackgroundColor(0x80FFFFFF);

			// Check if it is Market or Regular URL
			Uri uri = Uri.parse(url);
			Log.i("url override", "uri : " + uri);

			// Regular links stay in this WebView and store links leave the app. Anything else
			// returns false, so the WebView handles it itself.
			if (isRegularURl(uri)) {
				SDKHelper.debugLog("PromoActivty", "regularUri!!");
				view.loadUrl(url);
			} else if (isMarketUrl(uri)) {
				SDKHelper.debugLog("PromoActivty", "marketUri!!");
				processMarketUri(uri);
			} else {
				return false;
			}

			return true;
		}
	};

	// WebChromeClient
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			Activity activity = (Activity) view.getContext();
			activity.setProgress(progress * 100);
			if (progress == 100) {
				activity.setTitle(view.getTitle());
			}
		}
	};

	/**
	 * Creates and initializes the WebView.
	 * 
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = this.getIntent();

		// Progress bar in the window, no title
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		// Window features must be requested before setContentView below, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.webView = new WebView(this);

		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		this.webView.setWebViewClient(this.webViewClient);
		this.webView.setWebChromeClient(this.webChromeClient);
		this.setContentView(this.webView);

		// Inline HTML in MELRENOR_INTERSTITIAL takes precedence. Otherwise REDIRECT_URI, the extra
		// processTab sets, is loaded.
		String data = intent
				.getStringExtra("MELRENOR_INTERSTITIAL");

		if (data != null) {
			this.webView
					.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		} else {
			this.webView.loadUrl(intent
					.getStringExtra("REDIRECT_URI"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Notification must come before removeAll, which drops the promo and listener references
		// it looks up.
		this.notifyOnClose();

		Intent i = this.getIntent();
		Bundle extras = i.getExtras();
		String uuid = (String) extras.get("OBJECT_ID");

		MelrenorCarrier.removeAll(uuid);
	}
}
