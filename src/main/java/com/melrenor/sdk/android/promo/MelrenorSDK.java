package com.melrenor.sdk.android.promo;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The singleton central class which controls the main flow of execution of the
 * sdk. Use the <code>getInstance()</code> method to get the singleton
 * implementation of this class.
 * 
 * Initialization syncs the device with the api and fetches the access token
 * on a background thread. Destroying the launch activity unsyncs the device.
 *
 */
class MelrenorSDK {
	
	/**
	 * The lazily initialized singleton holder.
	 */
	private static class SINGLETON_HOLDER {
		/**
		 * Holder idiom: the instance is created on the first getInstance call, and class
		 * initialization makes that creation thread-safe.
		 */
		public static final MelrenorSDK _INSTANCE = new MelrenorSDK();
	}
	
	/** The base class wide appkey for the application */
	protected String appKey;
	
	/** 
	 * The service call client to the promo api.
	 */
	protected MelrenorClient client;
	
	/** A flag which is set to true if init is called */
	protected volatile boolean isInitialized = false;
	
	/** A flag which is set to true if the synch with the server is successful */
	protected boolean isSynched = false;
	
	/** The context of the application */
	protected Context context;

	/** The device unique id for this specific device */
	protected String UDID;
	
	/** The universal application identifier, the package name */
	protected String UAID;
	
	/** The access token fetched from the Melrenor API */
	protected String accessToken;
	
	/** 
	 * The asynchronous task to be used to get the access token. 
	 */
	protected FutureTask<String> accessTokenTask;
	
	/**
	 * Default Constructor;
	 */
	private MelrenorSDK() { this(new MelrenorClient()); }
	
	/**
	 * The constructor only to be used to test this specific singleton.
	 * 
	 * @param client the service call client to the promo api.
	 */
	protected MelrenorSDK(MelrenorClient client) {
		// The client is passed in so tests can supply their own.
		this.client = client;
	}
	
	/**
	 * Strictly used to notify the server of a synch request to the api services.
	 */
	private synchronized void sync() {
		// Runs on the init background thread, and returns silently if destroy has already cleared
		// the flag.
		if(!isInitialized) return; // has not been initialized
		
		SDKSyncRequest syncRequest = new SDKSyncRequest(appKey, UDID, UAID,
				new Device(context), new AndroidOS());
		
		try {
			String response = client.accept("application/json")
							.path("sync").entity(syncRequest).post();
			// Any non-null response counts as synced; the body is not inspected.
			if(response != null) isSynched = true;
		} catch (BadRequestException e) {
			SDKHelper.debugLog(MelrenorSDK.class.getName(),e.getMessage());
		} catch (ServerErrorException e) {
			SDKHelper.debugLog(MelrenorSDK.class.getName(),e.getMessage());
		} catch (AuthenticationException e) {
			SDKHelper.debugLog(MelrenorSDK.class.getName(),e.getMessage());
		} catch (ConnectTimeoutException e) {
			SDKHelper.debugLog(MelrenorSDK.class.getName(),e.getMessage());
		}
		
	}
	
	/**
	 * Notifies the server that this device is no longer synched.
	 */
	private synchronized void unsync() {
		try {
			// The path is unsync/<appKey>/<UDID>. Failures are dropped, and only a connection
			// timeout prints a trace.
			client.path("unsync").path(appKey).path(UDID).post();
			SDKHelper.debugLog(MelrenorSDK.class.getName(),"unsynched");
		} catch (BadRequestException e) {
		} catch (ServerErrorException e) {
		} catch (AuthenticationException e) {
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets a reference to the singleton instance of this class.
	 * @return a reference to <code>MelrenorSDK</code>.
	 */
	public static MelrenorSDK getInstance() {
		return SINGLETON_HOLDER._INSTANCE;
	}
	
	/**
	 * To be called from the main activity of the device targeted
	 * by the sdk promo service.
	 * 
	 * @param aContext a real-time valid context of the application, better to pass an application context
	 * @param appKey the melrenor key provided to access the service this is a must have.
	 */
	public void init(Context aContext, String appKey) {
		
		// A Service context is refused outright, even when the sdk is already initialized.
		if(aContext instanceof Service) {
			throw new RuntimeException("Context cannot be a Service");
		}
		
		// sync the device
		if(!isInitialized) {
			SDKHelper.debugLog(MelrenorSDK.class.getName(),"Initalizating!!");
			
			// Only the application context is kept, so the passed activity can be collected.
			context = aContext.getApplicationContext();
			// MelrenorUDID is given the context before the UDID is read from it.
			MelrenorUDID.syncContext(context);
			
			UDID = MelrenorUDID.getOpenUDIDInContext();
			UAID = context.getPackageName();
			
			this.appKey = appKey;
			isInitialized = true; // initialized
			
			SharedPreferences preferences = context.getSharedPreferences
					("melrenor.openudid", Context.MODE_PRIVATE);
			
			// Writing null removes the cached token for this key, so the callable fetches a fresh
			// one each time setup runs.
			preferences.edit().putString(appKey + ".token", null).commit();

			// A new task is created only during setup; repeated init calls reuse the same task.
			accessTokenTask = new AccessTokenTask(context);
		} else {
			SDKHelper.debugLog(MelrenorSDK.class.getName(),"ALREADY INITALIZED!!");
		}

		// This runs on every init call, including repeats, and keeps the network calls off the
		// calling thread. Sync happens first, then the token fetch. On a repeat, run() does
		// nothing and get() returns the earlier token.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					sync(); // sync device to api
					accessTokenTask.run(); // get the token
					accessToken = accessTokenTask.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Gets the app key for the application. Note that this method will
	 * spin in a loop until isInitialized is set
	 * 
	 * @return app key being used in the application
	 */
	public String getAppKey() {
		// init sets isInitialized before starting its worker thread, so the callable running there
		// does not wait here.
		while(!isInitialized) {}
		return appKey;
	}
	
	/**
	 * Gets the package name of the application.
	 * 
	 * @return the package name, or null if not initialized
	 */
	public String getPackageName() {
		if ( isInitialized)
			return UAID;
		else
			return null;
	}
	
	/**
	 * Gets a new instance of a promo view. The promo view returned by this
	 * method will need to be added to the activity's view tree to be
	 * visible.
	 * 
	 * @param context a non-null application activity context
	 * @param size the size of the promo item to use
	 * @return a new instance of a promo view
	 */
	public PromoView getPromoView(Context context, PromoSize size) {
		// appKey is null if init has not run yet.
		return new PromoView(context, size, appKey);
	}
	
	/**
	 * Cleans up all references that are specific to the activity being 
	 * cleaned up. Currently does nothing.
	 */
	public void cleanUp(Activity activity) {
		
	}
	
	/**
	 * If the given activity is the launch activity, unsyncs the device
	 * from the api on a background thread and resets the sdk state.
	 *
	 */
	public void destroy(Activity activity) {
		
		String contentActivityName = activity.getClass().getName();
		// Only the launch activity, matched by class name, triggers unsync; other activities leave
		// the state untouched. Before any init there is no context and nothing to unsync, and the
		// worker thread runs after the flags below are cleared, so that is checked here first.
		if (isInitialized && contentActivityName.equals(SDKHelper.getLaunchActivity(context))) {
			SDKHelper.debugLog(MelrenorSDK.class.getName(),"this is launch activity");

			SDKHelper.debugLog(MelrenorSDK.class.getName(),"Context matched... destroying");
			new Thread(new Runnable() {
				@Override
				public void run() {
					unsync();
				}
			}).start();
			SDKHelper.debugLog(MelrenorSDK.class.getName(),"destroyed");
			// Clearing these flags makes a later init run full setup again, including a new token
			// task and a cleared cached token.
			isInitialized = false;
			isSynched = false;  
		}
	}
}
