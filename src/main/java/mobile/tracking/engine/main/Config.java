/*
 * Holds the tracking SDK's settings as static fields: a version label, a debug switch, interval
 * values, an upload limit, the database file name, server endpoints and names used for web-service
 * calls. Online status and tracking ID have setters. Every debug-gated log in the package follows
 * getDebug, which returns true here.
 */
package mobile.tracking.engine.main;

public class Config {
	protected final static String VERSION = "Mobile Tracking SDK Test Version:2.4.0";
	private static boolean debug = true;
	/**
	 * Passed to Analytics.initAlarmManager when ActivityLifecycleHandler1 finds that the app went
	 * to the background.
	 */
	private static long interval = 10000; 
	private static long Uploadinterval = 600;
	private static boolean isClearData = false;
	protected final static int uploadLimit = 2;
	protected final static String LOG_FILE_NAME = "Analytics.db";
	private static boolean isOnline = true;
	private static boolean isFisrt = true;
	/**
	 * Not final, so code in the same package may change the upload endpoints at run time.
	 */
	protected static String API_URL = "http://tracking-host.example:8080/MobileTrackingEngineV2/SessionInfo";
	protected static String API_URL_https = "https://tracking-host.example:8443/MobileTrackingEngineV2/SessionInfo2";
	private static boolean isBackupDB = false;
	protected static String tracking_id = "";
	protected static String deviceID = "";
	

	protected static final String WS_ADD_LAUNCH = "addLaunch";
	protected static final String WS_ADD_EVENT = "addEvent";
	protected static final String WS_ADD_VIEW = "addView";
	protected static final String WS_ADD_TEST = "addTest";

	protected static final String API_FUNC_LAUNCH = "DeviceInfo";
	protected static final String API_FUNC_EVENT = "EventInfo";
	protected static final String API_FUNC_VIEW = "ViewInfo";
	protected static final String API_FUNC_TEST = "HappyYellow";

	protected static void setOnlineStatus(boolean status) {
		isOnline = status;
	}

	public static boolean getOnlineStatus() {
		return isOnline;
	}

	protected static boolean getDebug() {
		return debug;
	}

	protected static boolean getBackupDB() {
		return isBackupDB;
	}

	protected static long getInterval() {
		return interval;
	}

	protected static long getUploadInterval() {
		return Uploadinterval;
	}

	public static void setTrackingID(String getTracking_id) {
		tracking_id = getTracking_id;
	}

}
