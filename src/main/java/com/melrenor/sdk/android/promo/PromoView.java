/*
 * Shows server-supplied HTML promos in two WebViews held by a ViewFlipper: each new response goes
 * into the hidden WebView, and the flipper switches to it once the page finishes. request() stores
 * a PromoRequest and calls load(), which runs on a background thread. That thread builds a
 * ShowPromoRequest from an access token, device data, keywords and an optional last-known
 * location, posts it, and hands the HTML to renderWebView through _handler. When a page finishes,
 * a JavaScript bridge copies the page's refresh value into refreshRate, and a one-shot Timer task
 * calls load() again after that many seconds. Window visibility and screen on/off broadcasts pause
 * and resume this cycle, and all listener callbacks are posted through _handler.
 */
package com.melrenor.sdk.android.promo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 
* @Title:添加广告显示容器/UI显示区域 
* @Description:com.melrenor.sdk.android.promo.PromoView
 */
public class PromoView extends FrameLayout implements Promo {

	/**
	 * Default refresh duration.
	 */
	private static final int DEFAULT_REFRESH_DURATION_SEC = 30;

	/**
	 * 请求的appKey。
	 */
	private final String _appKey;

	/**
	 * promo region size.
	 */
	private PromoSize _size;

	/**
	 * PromoListener.
	 */
	private PromoListener _listener = null;

	/**
	 * Promo数据来源的WebView。
	 */
	private WebView _webView1;
	/**
	 * Partner of _webView1; whichever of the two is not currently shown receives the next
	 * response.
	 */
	private WebView _webView2;

	/**
	 * For UI,Better performance.ViewFlipper always shows only one of the
	 * WebViews.Other is just stand by.
	 */
	private ViewFlipper _viewFlipper;

	/**
	 * Promo图片加载完成标识。
	 */
	private boolean isLoaded = false;

	/**
	 * Access_Fine_Location 标识。
	 */
	private boolean isAccessFineLocation;

	/**
	 * Access_Coarse_Location 标识。
	 */
	private boolean isAccessCoarseLocation;

	/**
	 * 是否显示在该页面的标识。
	 */
	private boolean isVisible = false;

	/**
	 * 定时器：每隔一段时间重新加载Promo。
	 */
	private Timer _refreshTimer;

	/**
	 * 相应被Refresh Script刷新。
	 */
	private RefreshScriptExtractor extractor;
	/**
	 * Stays null unless coarse or fine location permission was granted at construction, in which
	 * case getLocation returns null at once.
	 */
	private LocationManager _locManager;
	/**
	 * Set only by request(); resume() calls load() only when it is non-null, and getRequest reads
	 * keywords, birth date and gender from it.
	 */
	private PromoRequest _request;

	/**
	 * Registered on both WebViews under the name "REFRESH_OUT"; onPageFinished calls getRefresh
	 * with the inner HTML of the page element whose id is "refresh".
	 */
	class RefreshScriptExtractor {
		@JavascriptInterface
		public void getRefresh(String refresh) {
			SDKHelper.debugLog(PromoView.class.getName(), "javascript");
			try {
				// A null argument leaves refreshRate unchanged, text such as "abc" resets it to
				// 30, and "0" or a negative number makes startRefreshTimer schedule nothing.
				if (refresh != null)
					refreshRate = Integer.valueOf(refresh);
			} catch (NumberFormatException e) {
				refreshRate = DEFAULT_REFRESH_DURATION_SEC;
			}
		}
	}

	/**
	 * Animation influence.flipping animation.
	 */
	private AnimationSet inAnimation = null;
	/**
	 * Mirror of inAnimation, applied to the WebView leaving the screen; both sets are built in
	 * buildPromoView.
	 */
	private AnimationSet outAnimation = null;

	/**
	 * Non-null while a load is running; load() starts a thread only when it is null, so calls made
	 * meanwhile start nothing. It is cleared at the end of run, by the uncaught-exception handler,
	 * or by the token-expiry retry.
	 */
	private Thread loadThread;

	/**
	 * handler.
	 */
	private final Handler _handler = new Handler();

	/**
	 * Needs extractor and _webViewClient to exist already, because buildWebView registers both on
	 * each WebView; initialize creates extractor before calling this.
	 */
	private void buildPromoView() {
		final Context ctx = getContext();

		setBackgroundColor(Color.TRANSPARENT);

		this._webView1 = buildWebView(ctx);
		this._webView2 = buildWebView(ctx);

		// Catches an IllegalArgumentException thrown by ViewFlipper's own detach and stops
		// flipping, so the exception does not leave onDetachedFromWindow.
		this._viewFlipper = new ViewFlipper(ctx) {

			@Override
			protected void onDetachedFromWindow() {
				try {
					super.onDetachedFromWindow();
				} catch (IllegalArgumentException e) {
					this.stopFlipping();
				}
			}

		};

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Both WebViews fill the flipper, which shows one child at a time, starting with
		// _webView1.
		this._viewFlipper.addView(_webView1, params);
		this._viewFlipper.addView(_webView2, params);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(_viewFlipper, lp);

		// Passing false lets each child keep its own interpolator, so only the rotation eases in
		// and out while the fade stays linear.
		this.inAnimation = new AnimationSet(false);
		FlipAnimation rotate1 = new FlipAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
				0.5f, true);

		rotate1.setDuration(1000);
		rotate1.setInterpolator(new AccelerateDecelerateInterpolator());

		Animation anim1 = new AlphaAnimation(0.0f, 1.0f);
		anim1.setDuration(1000);
		// The fade starts 500 ms after the rotation begins, so the incoming view turns partway
		// before it becomes visible.
		anim1.setStartOffset(500);
		inAnimation.addAnimation(anim1);
		inAnimation.addAnimation(rotate1);

		inAnimation.setDuration(1000);

		// Reverses the in animation: the rotation runs from 0 to 180 and the fade goes from opaque
		// to transparent, with the same 500 ms offset.
		this.outAnimation = new AnimationSet(false);
		FlipAnimation rotate2 = new FlipAnimation(0.0f, 180.0f,
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
				0.5f, true);

		rotate2.setDuration(1000);
		rotate2.setInterpolator(new AccelerateDecelerateInterpolator());
		Animation anim2 = new AlphaAnimation(1.0f, 0.0f);
		anim2.setStartOffset(500);
		anim2.setDuration(1000);
		outAnimation.addAnimation(anim2);
		outAnimation.addAnimation(rotate2);
		outAnimation.setDuration(1000);

		this._viewFlipper.setInAnimation(inAnimation);
		this._viewFlipper.setOutAnimation(outAnimation);
	}

	/**
	 * JavaScript must be enabled for the bridge call in onPageFinished to run, and the shared
	 * client routes every link tap to processTab.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView buildWebView(final Context ctx) {
		final WebView webView = new WebView(ctx);
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(extractor, "REFRESH_OUT");
		webView.setWebViewClient(_webViewClient);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		return webView;
	}

	private void initialize(final Context context, PromoSize size) {
		// Order matters here: the size is set first, extractor is created before the WebViews that
		// use it, and the receiver is registered before the permission checks.
		setSize(size);
		extractor = new RefreshScriptExtractor();
		buildPromoView();
		registerBroadcastReceiver();

		_locManager = null;

		// Either permission is enough to fetch the LocationManager; getLocation later picks GPS or
		// network based on which one was granted.
		isAccessCoarseLocation = context
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		isAccessFineLocation = context
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (isAccessCoarseLocation || isAccessFineLocation)
			_locManager = (LocationManager) getContext().getSystemService(
					Context.LOCATION_SERVICE);

		bringToFront();
	}

	public PromoView(Context context, PromoSize size, String appKey) {
		super(context);
		this._appKey = appKey;
		initialize(context, size);
		// SDK initialisation runs only after the view is fully built and its receiver is
		// registered.
		MelrenorSDK.getInstance().init(context, appKey);

	}

	public PromoSize getSize() {
		return this._size;
	}

	public String getAppKey() {
		return this._appKey;
	}

	/**
	 * Sizes are in dp and are scaled by display density, with the fraction dropped by the int
	 * cast; for example, 320x50 at density 2.0 gives 640x100 pixels. When the view has no params
	 * yet, the width and height given to the new object are replaced by these scaled values before
	 * use.
	 */
	public void setSize(PromoSize size) {
		_size = size;

		float densityDpi = getContext().getResources().getDisplayMetrics().density;

		Log.d(PromoView.class.getSimpleName(), "DPI" + densityDpi);
		// Reusing existing params keeps their parent-specific type, which setPosition relies on.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.LayoutParams(_size.getWidth() * 3,
					_size.getHeight() * 3);
		lp.width = (int) (_size.getWidth() * densityDpi);

		lp.height = (int) (_size.getHeight() * densityDpi);
		Log.d(PromoView.class.getSimpleName(), "Width : " + lp.width
				+ " Height : " + lp.height);
		setLayoutParams(lp);
	}

	@Override
	public void setListener(PromoListener listener) {
		this._listener = listener;
	}

	/**
	 * Posting keeps listener calls on the handler's thread even when they are triggered from the
	 * load thread. _listener is read when the callback runs, so after destroy() clears it,
	 * callbacks that are still queued do nothing.
	 */
	private void notifyOnLoad() {
		_handler.post(new Runnable() {
			public void run() {
				if (_listener != null)
					_listener.onLoadPromo(PromoView.this);
			}
		});
	}

	private void notifyOnFailed(final PromoError error) {
		_handler.post(new Runnable() {
			public void run() {
				if (_listener != null)
					_listener.onFailedToLoadPromo(PromoView.this, error);
			}
		});
	}

	private void notifyOnPromoShown() {
		_handler.post(new Runnable() {
			public void run() {
				if (_listener != null)
					_listener.onPromoShown(PromoView.this);
			}
		});
	}

	/**
	 * synchronized covers the null check and the thread start; the worker clears loadThread
	 * outside the lock.
	 */
	private synchronized void load() {
		if (loadThread == null) {
			SDKHelper.debugLog(PromoView.class.getName(), "loadThread is null");
			loadThread = new Thread(new Runnable() {
				@SuppressLint("WorldReadableFiles")
				@Override
				public void run() {
					try {
						// Blocks on the access-token task before any network call is made.
						final ShowPromoRequest showPromoRequest = getRequest(_request);
						SDKHelper.debugLog(PromoView.class.getName(), showPromoRequest
								.toJSON().toString());
						final MelrenorClient client = new MelrenorClient();
						final String response = client
								.path("promo")
								.path("showpromo.html")
								.entity(showPromoRequest).post();
						// Set before rendering; once true it is never cleared, and resume() then
						// schedules a timed refresh instead of loading immediately.
						isLoaded = true;
						// WebViews must be touched on the UI thread, so the response is posted
						// rather than rendered here.
						_handler.post(new Runnable() {
							public void run() {
								renderWebView(response);
							}
						});
					} catch (BadRequestException e) {
						SDKHelper.debugLog(PromoView.class.getName(), e.getMessage());
						// On an expired token, the stored value under appKey + ".token" in the
						// "melrenor.openudid" preferences is cleared and the load is retried.
						// Every other bad request is reported as SERVER_ERROR.
						String errorMsg = e.getMessage();
						if (errorMsg.contains("TOKEN_EXPIRED")) {
							SDKHelper.debugLog(PromoView.class.getName(),
									"Token is expired, resetting accessToken");
							Context ctx = getContext().getApplicationContext();
							SharedPreferences mPreferences = ctx
									.getSharedPreferences(
											"melrenor.openudid",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = mPreferences
									.edit();
							editor.putString(_appKey + ".token", null);
							editor.commit();
							// retry on a fresh thread once the token is cleared
							new Thread(new Runnable() {
								@Override
								public void run() {
									// loadThread is cleared first so the null check in load()
									// passes; the current run returns early and never reaches its
									// own reset.
									loadThread = null;
									load();
								}
							}).start();

							return;
						}
						notifyOnFailed(PromoError.SERVER_ERROR);
					} catch (ServerErrorException e) {
						notifyOnFailed(PromoError.SERVER_ERROR);
						SDKHelper.debugLog(PromoView.class.getName(), e.getMessage());
					} catch (AuthenticationException e) {
						notifyOnFailed(PromoError.INVALID_APPKEY);
						SDKHelper.debugLog(PromoView.class.getName(), e.getMessage());
					} catch (InterruptedException e) {
						SDKHelper.debugLog(PromoView.class.getName(), e.getMessage());
					} catch (ExecutionException e) {
						SDKHelper.debugLog(PromoView.class.getName(), e.getMessage());
						notifyOnFailed(PromoError.NETWORK_ERROR);
					} catch (ConnectTimeoutException e) {
						SDKHelper.debugLog(PromoView.class.getName(), e.getMessage());
						notifyOnFailed(PromoError.NETWORK_ERROR);
					}
					// Reached after success and after every caught failure except the token-expiry
					// retry.
					SDKHelper.debugLog(PromoView.class.getName(), "finishing loadThread");
					loadThread = null;
				}
			});

			// An uncaught exception, such as a runtime error while building the request, still
			// clears loadThread so later loads can start.
			loadThread
					.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread thread,
								Throwable throwable) {
							loadThread = null;
						}
					});
			loadThread.start();
			SDKHelper.debugLog(PromoView.class.getName(), "loadThread just started");
		}
	}

	/**
	 * Runs AccessTokenTask on the calling thread and then reads its result. The keywords are
	 * copied into a new list. The request parameter supplies only test mode; every other request
	 * field comes from _request, which load() passes in as the same object.
	 */
	private ShowPromoRequest getRequest(PromoRequest request)
			throws InterruptedException, ExecutionException {
		final AccessTokenTask accessTokenTask = new AccessTokenTask(
				getContext());
		accessTokenTask.run();
		final String accessToken = accessTokenTask.get();
		final List<String> keywords = new ArrayList<String>();
		keywords.addAll(_request.getKeywords());

		// May be null, in which case the request carries no UserLocation.
		final Location currentLocation = getLocation();

		final ShowPromoRequest showPromoRequest = new ShowPromoRequest(
				_appKey, MelrenorUDID.getOpenUDIDInContext(), accessToken,
				new Device(getContext()), new OS(), _size, keywords,
				new Date(), _request.getBirthDate(),
				_request.getGender(),
				currentLocation == null ? null : new UserLocation(
						currentLocation.getAltitude(),
						currentLocation.getLatitude(),
						currentLocation.getLongitude()), Locale.getDefault()
						.toString(), request.isInTestMode());
		return showPromoRequest;
	}

	/**
	 * Loads into the WebView that is not shown; onPageFinished flips to it later. The next refresh
	 * is scheduled as soon as loading starts, and any Throwable ends the method without a listener
	 * callback.
	 */
	private void renderWebView(String response) {
		try {
			final WebView webView;
			if (_viewFlipper.getCurrentView() == _webView1) {
				webView = _webView2;
			} else {
				webView = _webView1;
			}

			SDKHelper.debugLog(PromoView.class.getName(), "loading data to webView");
			webView.loadDataWithBaseURL(null, response, "text/html", "utf-8",
					null);
			startRefreshTimer();
		} catch (Throwable e) {
			return;
		}
	}

	/**
	 * Cancelling and clearing the timer makes startRefreshTimer a no-op, so no refresh is
	 * scheduled until resume() creates a new Timer.
	 */
	private void pause() {
		if (_refreshTimer != null) {
			try {
				_refreshTimer.cancel();
				_refreshTimer = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Always replaces the timer. If a promo has loaded and refreshRate is positive, the next
	 * refresh is scheduled after refreshRate seconds; otherwise the view loads at once, provided a
	 * request exists.
	 */
	private void resume() {
		if (_refreshTimer != null) {
			try {
				_refreshTimer.cancel();
				_refreshTimer = null;
			} catch (Exception e) {
			}
		}
		_refreshTimer = new Timer();
		if (isLoaded && this.refreshRate > 0)
			startRefreshTimer();
		else if (_request != null) {
			load();
		}
	}

	@Override
	public void request(PromoRequest request) {
		SDKHelper.debugLog(PromoView.class.getName(), "request made");
		// The request is replaced even when a load is already running; that running load reads
		// _request when it builds its body, and this call's load() starts nothing.
		this._request = request;
		load();
	}

	/**
	 * 打开网页的方式，获取网页或者应用websitePromo。
	 * 
	 * @param url
	 */
	private void processTab(String url) {
		// Opens the URL in PromoActivity under the "REDIRECT_URI" extra and falls back to a plain
		// ACTION_VIEW intent if that activity is not found. The finally block reports the promo as
		// shown in both cases.
		final Intent intent = new Intent(getContext().getApplicationContext(),
				PromoActivity.class);
		intent.putExtra("REDIRECT_URI", url);

		try {
			SDKHelper.debugLog("processTab", "shown");
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			getContext().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return;
		} finally {
			notifyOnPromoShown();
		}
	}

	/**
	 * Shared by both WebViews; returning true after processTab keeps the WebView itself from ever
	 * navigating away from the promo page.
	 */
	private final WebViewClient _webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SDKHelper.debugLog(PromoView.class.getName(), "url loading to " + url);
			processTab(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (view != null) {
				// Reads the page's refresh element through the bridge, updating refreshRate for
				// the next scheduled load.
				view.loadUrl("javascript:window.REFRESH_OUT.getRefresh(document.getElementById('refresh').innerHTML);");
			}

			// With two children, showNext and showPrevious both reach the other WebView, so this
			// always flips to the one that just loaded.
			if (_viewFlipper.getCurrentView() == _webView1) {
				_viewFlipper.showNext();
			} else {
				_viewFlipper.showPrevious();
			}

			notifyOnLoad();
		}
	};

	/**
	 * Called from initialize and again on every attach to a window.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		getContext().registerReceiver(_receiver, filter);
	}

	private void unregisterBroadcastReceiver() {
		if (_receiver != null) {
			getContext().unregisterReceiver(_receiver);
		}
	}

	/**
	 * Acts only while the window is visible: screen off pauses the refresh timer and screen on
	 * resumes it.
	 */
	private final BroadcastReceiver _receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SDKHelper.debugLog(PromoView.class.getName(), action);
			if (action.equals(Intent.ACTION_SCREEN_OFF)
					&& isVisible) {
				SDKHelper.debugLog(PromoView.class.getName(), "pausing timer");
				pause();
			}

			if (action.equals(Intent.ACTION_SCREEN_ON)
					&& isVisible) {
				SDKHelper.debugLog(PromoView.class.getName(), "resuming timer");
				resume();
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterBroadcastReceiver();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerBroadcastReceiver();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			SDKHelper.debugLog(PromoView.class.getName(), "View is visible");
			isVisible = true;
			resume();
		} else {
			SDKHelper.debugLog(PromoView.class.getName(), "View is not visible");
			isVisible = false;
			pause();
		}
	}

	/**
	 * Refresh delay in seconds, 30 until a page supplies another value; read only by
	 * startRefreshTimer.
	 */
	private int refreshRate = DEFAULT_REFRESH_DURATION_SEC;

	/**
	 * Prefers GPS when fine permission is granted and that provider is enabled, then falls back to
	 * the network provider under coarse permission. The result can still be null if no last fix
	 * exists.
	 */
	private Location getLocation() {
		if (_locManager == null)
			return null;
		boolean isGPSEnabled = false;
		if (isAccessFineLocation) {
			isGPSEnabled = _locManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isGPSEnabled)
				return _locManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (isAccessCoarseLocation) {
			boolean isNetworkEnabled = _locManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (isNetworkEnabled)
				return _locManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return null;
	}

	/**
	 * Schedules a single delayed load(); because each render calls this, the cycle load, render,
	 * timer, load repeats. For example, a refreshRate of 30 gives a delay of 30000 ms, and load()
	 * then runs on the Timer's thread.
	 */
	private void startRefreshTimer() {
		if (null == _refreshTimer || refreshRate <= 0)
			return;
		SDKHelper.debugLog(PromoView.class.getName(), "String Refresh Timer");
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				load();
			}
		};
		_refreshTimer.schedule(task, refreshRate * 1000);
	}

	@Override
	public void destroy(Activity context) {
		pause();
		setListener(null);
		this._webView1.destroy();
		this._webView2.destroy();
	}

	public void setPosition(PromoPosition pos) {
		// Builds new params of the same parent type, carrying over only width and height. Any
		// other params type is set back unchanged, and any position other than TOP_CENTER is
		// treated as bottom centre.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					lp.width, lp.height);
			switch (pos) {
			case TOP_CENTER:
				flp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case BOTTOM_CENTER:
			default:
				flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			}
			lp = flp;
		} else if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					lp.width, lp.height);
			switch (pos) {
			case TOP_CENTER:
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case BOTTOM_CENTER:
			default:
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			lp = rlp;
		}
		setLayoutParams(lp);
	}

	/**
	 * Only stops the refresh timer; a load thread that is already running still finishes and
	 * renders.
	 */
	public void stopLoading() {
		this.pause();
	}

	@Override
	public void request(boolean test) {
		PromoRequest request = new PromoRequest();
		request.setTestMode(test);
		request(request);
	}

	@Override
	public boolean isReady() {
		return this.isLoaded;
	}

}
