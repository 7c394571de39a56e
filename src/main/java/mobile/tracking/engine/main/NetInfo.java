/*
 * Holds network details for the whole process in static strings that any code in the package can
 * set and read. Each field starts as "unavailable", and clear() puts all seven back to that value.
 * values() joins them into one labelled line.
 */
package mobile.tracking.engine.main;

public class NetInfo {
	private static String NetworkType = "unavailable";
	private static String ServiceProvider = "unavailable";
	private static String MacAddress = "unavailable";
	private static String SSID = "unavailable";
	private static String BSSID = "unavailable";
	private static String RemoteIP = "unavailable";
	private static String LocalIP = "unavailable";

	protected static void setNetworkType(String value){
		NetworkType = value;
	}
	
	protected static String getNetworkType(){
		return NetworkType;
	}

	protected static void setServiceProvider(String value){
		ServiceProvider = value;
	}
	
	protected static String getServiceProvider(){
		return ServiceProvider;
	}
	
	protected static void setMacAddress(String value){
		MacAddress = value;
	}
	
	protected static String getMacAddress(){
		return MacAddress;
	}

	protected static void setSSID(String value){
		SSID = value;
	}
	
	protected static String getSSID(){
		return SSID;
	}

	protected static void setBSSID(String value){
		BSSID = value;
	}
	
	protected static String getBSSID(){
		return BSSID;
	}

	protected static void setRemoteIP(String value){
		RemoteIP = value;
	}
	
	protected static String getRemoteIP(){
		return RemoteIP;
	}
	
	protected static void setLocalIP(String value){
		LocalIP = value;
	}
	
	protected static String getLocalIP(){
		return LocalIP;
	}

	protected static void clear(){
		NetworkType = "unavailable";
		ServiceProvider = "unavailable";
		MacAddress = "unavailable";
		SSID = "unavailable";
		BSSID = "unavailable";
		RemoteIP = "unavailable";
		LocalIP = "unavailable";
	}
	
	/**
	 * Produces a single line with a "NetInfo: " prefix followed by a label and value for each
	 * field, in declaration order, which gives a double space after the prefix.
	 */
	protected static String values(){
		String info = "NetInfo: ";
		info += " NetworkType: " + NetworkType +
				" ServiceProvider: " + ServiceProvider +
				" MacAddress: " + MacAddress +
				" SSID: " + SSID +
				" BSSID: " + BSSID +
				" RemoteIP: " + RemoteIP +
				" LocalIP: " + LocalIP;
		return info;
	}
	
}
