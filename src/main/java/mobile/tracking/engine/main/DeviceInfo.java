/*
 * Keeps device details (ID, IMEI, language, country, brand, model, OS, OS version and screen
 * resolution) as static strings shared within the package, each starting as "unavailable". The
 * protected setters overwrite one field at a time without checks. clear() restores all nine
 * fields, and values() builds one labelled line from them for logging. Because the state is static
 * there is one set of values per process, and a later setter call replaces the value for every
 * reader.
 */
package mobile.tracking.engine.main;

public class DeviceInfo {

	private static String DeviceID = "unavailable";
	private static String IMEI = "unavailable";
	private static String Language = "unavailable";
	private static String Country = "unavailable";
	private static String DeviceBrand = "unavailable";
	private static String DeviceModel = "unavailable";
	private static String DeviceOS = "unavailable";
	private static String DeviceOSVersion = "unavailable";
	private static String DeviceResolution = "unavailable";

	protected static void setDeviceID(String value) {
		DeviceID = value;
	}

	protected static String getDeviceID() {
		return DeviceID;
	}

	protected static void setIMEI(String value) {
		IMEI = value;
	}

	protected static String getIMEI() {
		return IMEI;
	}

	protected static void setLanguage(String value) {
		Language = value;
	}

	protected static String getLanguage() {
		return Language;
	}

	protected static void setCountry(String value) {
		Country = value;
	}

	protected static String getCountry() {
		return Country;
	}

	protected static void setDeviceBrand(String value) {
		DeviceBrand = value;
	}

	protected static String getDeviceBrand() {
		return DeviceBrand;
	}

	protected static void setDeviceModel(String value) {
		DeviceModel = value;
	}

	protected static String getDeviceModel() {
		return DeviceModel;
	}

	protected static void setDeviceOS(String value) {
		DeviceOS = value;
	}

	protected static String getDeviceOS() {
		return DeviceOS;
	}

	protected static void setDeviceOSVersion(String value) {
		DeviceOSVersion = value;
	}

	protected static String getDeviceOSVersion() {
		return DeviceOSVersion;
	}

	protected static void setDeviceResolution(String value) {
		DeviceResolution = value;
	}

	protected static String getDeviceResolution() {
		return DeviceResolution;
	}

	/**
	 * Restores the same sentinel the fields start with, so after this call the class reads as if
	 * it had never been filled.
	 */
	protected static void clear() {
		DeviceID = "unavailable";
		IMEI = "unavailable";
		Language = "unavailable";
		Country = "unavailable";
		DeviceBrand = "unavailable";
		DeviceModel = "unavailable";
		DeviceOS = "unavailable";
		DeviceOSVersion = "unavailable";
		DeviceResolution = "unavailable";
	}

	protected static String values() {
		// Each part starts with a space, so the result begins "DeviceInfo:  DeviceID: ..." with
		// two spaces after the first colon.
		String value = "DeviceInfo: ";
		value += " DeviceID: " + DeviceID;
		value += " IMEI: " + IMEI;
		value += " Language: " + Language;
		value += " Country: " + Country;
		value += " DeviceBrand: " + DeviceBrand;
		value += " DeviceModel: " + DeviceModel;
		value += " DeviceOS: " + DeviceOS;
		value += " DeviceOSVersion: " + DeviceOSVersion;
		value += " DeviceResolution: " + DeviceResolution;
		return value;
	}
}
