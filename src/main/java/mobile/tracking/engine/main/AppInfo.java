/*
 * Keeps the current app's ID, name, version, start and end coordinates and start and end times as
 * static strings shared across the package, each starting as "unavailable". Callers fill fields
 * one by one through the protected setters. clear() puts every field back to "unavailable", and
 * values() joins them into one line for logging. Nothing here checks or converts values, so a null
 * given to a setter is stored and printed as "null".
 */
package mobile.tracking.engine.main;

public class AppInfo {
	/**
	 * Every field starts with the same sentinel, and clear restores it.
	 */
	private static String AppId = "unavailable";
	private static String AppName = "unavailable";
	private static String AppVer = "unavailable";
	private static String SLongitude = "unavailable";
	private static String SLatitude = "unavailable";
	private static String ELongitude = "unavailable";
	private static String ELatitude = "unavailable";
	private static String AppStartTime = "unavailable";
	private static String AppEndTime = "unavailable";

	protected static void setAppID(String value) {
		AppId = value;
	}

	protected static String getAppID() {
		return AppId;
	}

	protected static void setAppStartTime(String value) {
		AppStartTime = value;
	}

	protected static String getAppStartTime() {
		return AppStartTime;
	}

	protected static void setAppEndTime(String value) {
		AppEndTime = value;
	}

	protected static String getAppEndTime() {
		return AppEndTime;
	}

	protected static void setAppName(String value) {
		AppName = value;
	}

	protected static String getAppName() {
		return AppName;
	}

	protected static void setAppVer(String value) {
		AppVer = value;
	}

	protected static String getAppVer() {
		return AppVer;
	}

	protected static void setSLongitude(String value) {
		SLongitude = value;
	}

	protected static String getSLongitude() {
		return SLongitude;
	}

	protected static void setSLatitude(String value) {
		SLatitude = value;
	}

	protected static String getSLatitude() {
		return SLatitude;
	}

	protected static void setELongitude(String value) {
		ELongitude = value;
	}

	protected static String getELongitude() {
		return ELongitude;
	}

	protected static void setELatitude(String value) {
		ELatitude = value;
	}

	protected static String getELatitude() {
		return ELatitude;
	}

	protected static void clear() {
		AppId = "unavailable";
		AppName = "unavailable";
		AppVer = "unavailable";
		SLongitude = "unavailable";
		SLatitude = "unavailable";
		ELongitude = "unavailable";
		ELatitude = "unavailable";
		AppStartTime = "unavailable";
		AppEndTime = "unavailable";
	}

	protected static String values() {
		// Example with nothing set: "AppInfo:  AppId: unavailable AppName: unavailable ...". The
		// trailing space of the prefix plus the leading space of each part give two spaces after
		// the first colon.
		String value = "AppInfo: ";
		value += " AppId: " + AppId;
		value += " AppName: " + AppName;
		value += " AppVer: " + AppVer;
		value += " SLongitude: " + SLongitude;
		value += " SLatitude: " + SLatitude;
		value += " ELongitude: " + ELongitude;
		value += " ELatitude: " + ELatitude;
		value += " AppStartTime: " + AppStartTime;
		value += " AppEndTime: " + AppEndTime;
		return value;
	}
}
