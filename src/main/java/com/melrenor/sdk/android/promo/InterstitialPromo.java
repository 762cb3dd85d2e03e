/*
 * Loads an interstitial ad as HTML on a background thread, renders it into a WebView kept
 * off-screen, and overlays that WebView on the host Activity's content view when show() is called.
 * request() stores the PromoRequest and calls load(), which runs at most one loadThread at a time.
 * That thread builds a ShowPromoRequest from the access token, keywords, last known location and
 * screen size in density-independent units, posts it, and hands the returned HTML back to the
 * main-thread Handler. Listener callbacks in this class are posted through that Handler. The
 * context passed in must be an Activity, because getRequest and show cast it to one.
 */
package com.melrenor.sdk.android.promo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Use this class to enable the support of interstitial advertisement of MelreNor in your app.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class InterstitialPromo implements Promo {

	/**
	 * Stays null unless coarse or fine location permission was granted at construction, in which
	 * case getLocation returns null.
	 */
	private LocationManager _locManager;
	// Can access Fine Location
	private boolean isAccessFineLocation;
	// Can access Coarse Location
	private boolean isAccessCoarseLocation;

	/**
	 * Returns the last known Location of the user, GPS first, then network.
	 * 
	 * @return the location, or null if none is available
	 */
	private Location getLocation() {
		if (_locManager == null) {
			return null;
		}

		boolean isCanUseFineLocation = false;
		boolean isCanUseCoarseLocation = false;

		// GPS is preferred: when fine permission is held and GPS is enabled, its last fix is
		// returned even if null, and the network provider is not tried.
		if (isAccessFineLocation) {
			isCanUseFineLocation = _locManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isCanUseFineLocation) {
				return _locManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}

		if (isAccessCoarseLocation) {
			isCanUseCoarseLocation = _locManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isCanUseCoarseLocation) {
				return _locManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}

		return null;
	}

	/**
	 * HTML returned by the server; written on loadThread and read on the main thread in
	 * loadWebView.
	 */
	private String data;
	private Context context;
	private PromoRequest _request;
	private PromoListener _listener;
	private Handler _handler;
	private WebView webView;
	/**
	 * isReady is set on the first finished page while not shown; isShown makes later request() and
	 * show() calls return early. Nothing here resets either flag.
	 */
	private boolean isReady = false;
	private boolean isShown = false;
	/**
	 * Non-null while a load is running; load() does nothing while it is set, so overlapping
	 * requests are dropped rather than queued.
	 */
	private Thread loadThread;
	private String _appKey;

	/**
	 * The listener is read when the posted Runnable runs, not when it is posted, so a destroy() in
	 * between suppresses the callback.
	 */
	private void notifyOnClosed() {
		SDKHelper.debugLog("notify", "notifying onClosed");
		this._handler.post(new Runnable() {
			@Override
			public void run() {
				if (InterstitialPromo.this._listener != null) {
					InterstitialPromo.this._listener
							.onPromoClosed(InterstitialPromo.this);
				}
			}
		});
	}

	private void notifyOnShows() {
		SDKHelper.debugLog("notify", "notifying onShown");
		this._handler.post(new Runnable() {
			@Override
			public void run() {
				if (InterstitialPromo.this._listener != null) {
					InterstitialPromo.this._listener
							.onPromoShown(InterstitialPromo.this);
				}
			}
		});
	}

	private void notifyOnLoad() {
		SDKHelper.debugLog("notify", "notifying onLoad");
		this._handler.post(new Runnable() {
			@Override
			public void run() {
				if (InterstitialPromo.this._listener != null) {
					InterstitialPromo.this._listener
							.onLoadPromo(InterstitialPromo.this);
				}
			}
		});
	}

	private void notifyOnFailed(final PromoError error) {
		SDKHelper.debugLog("notify", "notifying onFailed");
		this._handler.post(new Runnable() {
			public void run() {
				if (InterstitialPromo.this._listener != null) {
					InterstitialPromo.this._listener
							.onFailedToLoadPromo(InterstitialPromo.this, error);
				}
			}
		});
	}

	/**
	 * Clears loadThread when the load thread dies from an uncaught exception, so that a later
	 * request() can start a new one.
	 */
	private Thread.UncaughtExceptionHandler threadExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			InterstitialPromo.this.loadThread = null;
		}

	};

	private void loadWebView() {
		// Must run on the main thread; the HTML is loaded with no base URL.
		this.webView.loadDataWithBaseURL(null, this.data, "text/html", "UTF-8",
				null);
	}

	private void load() {
		if (this.loadThread == null) {
			SDKHelper.debugLog(PromoView.class.getName(), "loadThread is null");
			this.loadThread = new Thread(new Runnable() {
				@SuppressLint("WorldReadableFiles")
				@Override
				public void run() {
					try {
						// getRequest waits for the access token on this thread before it builds
						// the request.
						ShowPromoRequest request = InterstitialPromo.this
								.getRequest(InterstitialPromo.this._request);
						SDKHelper.debugLog(PromoView.class.getName(),
								request.toJSON().toString());
						MelrenorClient client = new MelrenorClient();
						String data = client.path("promo")
								.path("interstitial.html")
								.entity(request).post();
						// Stored before the post so that loadWebView on the main thread reads the
						// new HTML.
						InterstitialPromo.this.data = data;
						// A WebView is used on the main thread only.
						InterstitialPromo.this._handler.post(new Runnable() {
							@Override
							public void run() {
								InterstitialPromo.this.loadWebView();
							}
						});
					} catch (BadRequestException e) {
						SDKHelper.debugLog(PromoView.class.getName(),
								e.getMessage());
						String errorMsg = e.getMessage();
						// A TOKEN_EXPIRED message clears the token stored under "<appKey>.token"
						// in the "melrenor.openudid" preferences and loadThread, so that load()
						// starts a new thread. Other bad-request messages are reported as SERVER_ERROR.
						if (errorMsg.contains("TOKEN_EXPIRED")) {
							// when token is expired, reset accessToken to null
							SDKHelper
									.debugLog(PromoView.class.getName(),
											"Token is expired, resetting accessToken");
							Context context = InterstitialPromo.this.context
									.getApplicationContext();
							SharedPreferences mPreferences = context
									.getSharedPreferences(
											"melrenor.openudid",
											Context.MODE_PRIVATE);
							mPreferences
									.edit()
									.putString(
											InterstitialPromo.this._appKey
													+ ".token", null)
									.commit();
							// The retry starts a new thread and this one returns at once, skipping
							// the final reset that would otherwise null out the new thread's
							// reference.
							InterstitialPromo.this.loadThread = null;
							InterstitialPromo.this.load();
							return;
						}
						InterstitialPromo.this
								.notifyOnFailed(PromoError.SERVER_ERROR);
					} catch (ServerErrorException e) {
						InterstitialPromo.this
								.notifyOnFailed(PromoError.SERVER_ERROR);
						SDKHelper.debugLog(InterstitialPromo.class.getName(),
								e.getMessage());
					} catch (AuthenticationException e) {
						InterstitialPromo.this
								.notifyOnFailed(PromoError.INVALID_APPKEY);
						SDKHelper.debugLog(InterstitialPromo.class.getName(),
								e.getMessage());
					} catch (InterruptedException e) {
						SDKHelper.debugLog(InterstitialPromo.class.getName(),
								e.getMessage());
					} catch (ExecutionException e) {
						SDKHelper.debugLog(InterstitialPromo.class.getName(),
								e.getMessage());
						InterstitialPromo.this
								.notifyOnFailed(PromoError.NETWORK_ERROR);
					} catch (ConnectTimeoutException e) {
						SDKHelper.debugLog(PromoView.class.getName(),
								e.getMessage());
						InterstitialPromo.this
								.notifyOnFailed(PromoError.NETWORK_ERROR);
					}
					SDKHelper.debugLog(PromoView.class.getName(),
							"finishing loadThread");
					// Reached after a success or a reported failure, so that the next request()
					// can load again.
					InterstitialPromo.this.loadThread = null;
				}
			});
			this.loadThread
					.setUncaughtExceptionHandler(this.threadExceptionHandler);
			this.loadThread.start();
			SDKHelper.debugLog(PromoView.class.getName(),
					"loadThread just started");
		}
	}

	/**
	 * The parameter supplies only the test-mode flag; keywords, birth date and gender are read
	 * from _request.
	 */
	private ShowPromoRequest getRequest(PromoRequest request)
			throws InterruptedException, ExecutionException {

		AccessTokenTask accessTokenTask = new AccessTokenTask(context);
		accessTokenTask.run();

		String accessToken = accessTokenTask.get();

		List<String> keywords = new ArrayList<String>();
		keywords.addAll(this._request.getKeywords());
		Location location = getLocation();

		Resources resources = this.getActivityFromContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Screen pixels are divided by this density factor to express the ad size in dp.
		float fDPI = metrics.density;
		// Device DPI
		Log.d(Promo.class.getSimpleName(), "DPI" + fDPI);
		DisplayMetrics mMetrices = new DisplayMetrics();
		this.getActivityFromContext().getWindowManager().getDefaultDisplay()
				.getMetrics(mMetrices);
		int nW = mMetrices.widthPixels;
		int nH = mMetrices.heightPixels;

		Rect rectgle = new Rect();
		Window window = this.getWindowFromContext();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// The status bar height is taken as the top of the visible frame, and the title bar as the
		// gap from there to the content view's top. Example: 1080x1920 px at density 3.0, status
		// bar 75 and title bar 0 give PromoSize 360 x 615.
		int StatusBarHeight = rectgle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		int TitleBarHeight = contentViewTop - StatusBarHeight;
		SDKHelper.debugLog("size",
				String.format("%dx%d", nW,
						nH - StatusBarHeight - TitleBarHeight));

		// The location goes as altitude, latitude and longitude, or as null; the locale is the
		// default Locale's toString, for example en_US.
		ShowPromoRequest showPromoRequest = new ShowPromoRequest(
				this._appKey, MelrenorUDID.getOpenUDIDInContext(), accessToken,
				new Device(this.context), new OS(), new PromoSize(
						(int) (nW / fDPI),
						(int) ((nH - StatusBarHeight - TitleBarHeight) / fDPI)),
				keywords, new Date(), this._request.getBirthDate(),
				this._request.getGender(), location == null ? null
						: new UserLocation(location.getAltitude(), location
								.getLatitude(), location.getLongitude()),
				Locale.getDefault().toString(), request.isInTestMode());

		return showPromoRequest;
	}

	private Activity getActivityFromContext() {
		// A context that is not an Activity makes this cast throw ClassCastException.
		return (Activity) this.context;
	}

	private Window getWindowFromContext() {
		return ((Activity) this.context).getWindow();
	}

	private void initialize(Context context) {

		// Initializing for Location Manager

		_locManager = null;
		// Permissions are checked only once, here, so grants made later are not seen by this
		// instance.
		isAccessCoarseLocation = context
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		isAccessFineLocation = context
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (isAccessCoarseLocation || isAccessFineLocation) {
			_locManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		// Initialize WebView
		this.webView = new WebView(context);
		// The WebView fills the content view when added, and its transparent background lets the
		// app show through around the ad.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.webView.setLayoutParams(params);
		this.webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = this.webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// These clients drive the ready notification, link handling and close handling.
		this.webView.setWebViewClient(this.webViewClient);
		this.webView.setWebChromeClient(this.webChromeClient);
	}

	private void processTab(String url) {
		Intent i = new Intent(this.context.getApplicationContext(),
				PromoActivity.class);
		// The random UUID keys the MelrenorCarrier entries, so that PromoActivity can find this
		// promo and its listener from the OBJECT_ID extra and remove them in onDestroy.
		String uuid = UUID.randomUUID().toString();
		i.putExtra("REDIRECT_URI", url);
		i.putExtra("OBJECT_ID", uuid);

		MelrenorCarrier.refs.put(uuid + "::promo", this);

		if (this._listener != null) {
			MelrenorCarrier.refs.put(uuid + "::listener", _listener);
		}

		try {
			SDKHelper.debugLog("processTab", "shown");
			// The application context only names the component; the original context starts the
			// activity.
			this.context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// try to handle other schemas
			this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(url)));
		}
	}

	public InterstitialPromo(Context context, String appKey) {
		this.context = context;
		this._appKey = appKey;
		// Bound to the main looper so that WebView work and callbacks run on the UI thread
		// whichever thread triggers them.
		this._handler = new Handler(this.context.getMainLooper());
		// Must come before any request, because it creates the WebView that loadWebView fills.
		this.initialize(this.context);

		MelrenorSDK.getInstance().init(this.context, appKey);
	}

	/**
	 * Request of interstitial Ads from Melrenor. Setting <b>testMode</b> to
	 * <b>true</b> is only for testing purpose.
	 * 
	 * @param testMode
	 *            to set to <b>true</b> in order to request a test-mode
	 *            interstitial Ads from Melrenor. Otherwise, set to <b>false</b>
	 *            to request a standard interstitial Ads.
	 */
	@Override
	public void request(boolean testMode) {
		PromoRequest request = new PromoRequest();
		request.setTestMode(testMode);
		this.request(request);
	}

	/**
	 * Request the interstitial Ads from the MelreNor.
	 * 
	 * @param request
	 *            is the PromoRequest.
	 */
	@Override
	public void request(PromoRequest request) {
		// Once the ad is shown, later requests start no new load.
		if (this.isShown) {
			return;
		}
		SDKHelper.debugLog(InterstitialPromo.class.getName(),
				"Interstitial request is made");
		this._request = request;
		this.load();
	}

	/**
	 * Set listener for event on the interstitial Ads.
	 * 
	 * @param listener
	 *            implements various listener
	 */
	@Override
	public void setListener(PromoListener listener) {
		this._listener = listener;
	}

	/**
	 * Removes the listener.
	 * 
	 * @param activity
	 *            is the Activity on the processing.
	 */
	@Override
	public void destroy(Activity activity) {
		// Only drops the listener; callbacks already posted then find null and do nothing.
		this._listener = null;
	}

	/**
	 * Returns whether or not the Ads is ready.
	 */
	@Override
	public boolean isReady() {
		return this.isReady;
	}

	/**
	 * Shows the interstitial Ads.
	 */
	public void show() {
		if (this.data == null && !this.isReady) {
			return;
		}

		if (this.isShown) {
			return;
		}

		// Adding the view to android.R.id.content overlays it on the Activity's layout;
		// onPromoShown is posted here and runs later on the main thread.
		ViewGroup rootPromoLayout = (ViewGroup) this.getWindowFromContext()
				.getDecorView().findViewById(android.R.id.content);
		rootPromoLayout.addView(this.webView);
		this.notifyOnShows();
		this.isShown = true;
	}

	// WebViewClient
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(view.getContext(), "error: " + description,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SDKHelper.debugLog("url", url);
			// The page navigating to exactly this URL signals a close; any other URL is opened
			// through processTab.
			if ("http://close.melrenor.view/".equals(url)) {
				InterstitialPromo.this.notifyOnClosed();
			} else {
				InterstitialPromo.this.processTab(url);
			}
			// In both cases the WebView is detached and dropped while isShown stays true, so
			// request() and show() return early afterwards. Returning true keeps the WebView from
			// loading the URL itself.
			ViewGroup parent = (ViewGroup) InterstitialPromo.this.webView
					.getParent();
			parent.removeView(InterstitialPromo.this.webView);
			InterstitialPromo.this.webView = null;
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Reported only once and only before showing, so later page loads do not repeat
			// onLoadPromo.
			if (!InterstitialPromo.this.isReady
					&& !InterstitialPromo.this.isShown) {
				InterstitialPromo.this.isReady = true;
				InterstitialPromo.this.notifyOnLoad();
			}
		}
	};

	// WebChromeClient
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Scales WebView progress from 0–100 to the window's 0–10000 range and sets the page
			// title as the Activity title on completion.
			Activity activity = (Activity) view.getContext();
			activity.setProgress(progress * 100);
			if (progress == 100) {
				activity.setTitle(view.getTitle());
			}
		}
	};
}
