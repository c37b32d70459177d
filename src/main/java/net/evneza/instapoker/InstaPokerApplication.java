/*
 * Holds app-wide state in static fields. onCreate stores the application context and builds the
 * Google Analytics instance and tracker, which other code reads through static getters; these
 * return null until the system has run onCreate. The four server URLs are resolved once, when the
 * class loads.
 */
package net.evneza.instapoker;

import android.app.Application;
import android.content.Context;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;

public class InstaPokerApplication extends Application {
	private static Context appContext;

	String logTag = "IP-Application";
	public static String supportedVersion = "1";

	// Google Analytics
	private static GoogleAnalytics gaInstance; // main Google Analytics entry point
	private static Tracker gaTracker; // Tracking Machine
	private static final Logger.LogLevel LOG_LEVEL = Logger.LogLevel.INFO;

    static final Boolean USE_PRODUCTION_SERVER = true;

    /**
     * The system property instapoker.server.url, when set, points all four URLs at another server
     * (the game-server stand-in on this machine).
     */
    static final String SERVER_URL = System.getProperty("instapoker.server.url");

    /**
     * Each URL is resolved in this order: SERVER_URL plus a path if the property is set, otherwise
     * the production or staging host chosen by USE_PRODUCTION_SERVER. The pack list and full-pack
     * base URLs always resolve to the same string.
     */
    public static final String PACK_LIST_URL = SERVER_URL != null ? SERVER_URL + "/packs" : USE_PRODUCTION_SERVER ? "https://api.service.example/api/v2/packs" : "https://staging.service.example/api/v2/packs";
    public static final String FULL_PACK_BASE_URL = SERVER_URL != null ? SERVER_URL + "/packs" : USE_PRODUCTION_SERVER ? "https://api.service.example/api/v2/packs" : "https://staging.service.example/api/v2/packs";
    public static final String IMAGES_BASE_URL = SERVER_URL != null ? SERVER_URL + "/" : USE_PRODUCTION_SERVER ? "https://api.service.example/api/v2/" : "https://staging.service.example/api/v2/";
    public static final String REGISTER_BASE_URL = SERVER_URL != null ? SERVER_URL + "/register" : USE_PRODUCTION_SERVER ? "https://api.service.example/api/v2/register" : "https://staging.service.example/api/v2/register";

	@Override
	public void onCreate() {
		super.onCreate();
		// getAppContext returns this static, so it stays null until onCreate runs.
		InstaPokerApplication.appContext = getApplicationContext();

        getAppDeviceId();

		// Google Analytics
		gaInstance = GoogleAnalytics.getInstance(this);

		// The tracker is created once per process and shared through getGaTracker.
		gaTracker = gaInstance.getTracker("UA-00000000-0");

		// Queued hits are dispatched every 30 seconds, and setDryRun(false) lets them be sent
		// instead of only logged.
		GAServiceManager.getInstance().setLocalDispatchPeriod(30);
		gaInstance.setDryRun(false);
	}

	public static String getAppDeviceId() {
		return "";
	}


	public static Context getAppContext() {
		return InstaPokerApplication.appContext;
	}

	public static int numberOfHandsToUnlockPowerTrainer() {
		return 2;
	}

	public static Tracker getGaTracker() {
		return gaTracker;
	}

	public static GoogleAnalytics getGaInstance() {
		return gaInstance;
	}

}
