/*
 * A plain per-instance holder of thirty string fields covering tracking, app, location, network,
 * device, view and event details, each with a getter and setter. Unlike the static NetInfo, every
 * RecordHelper object keeps its own copy, and each field reads "unavailable" until it is set. The
 * setters store whatever they receive, including null, with no checks or conversion, so start and
 * end times are kept as text.
 */
package mobile.tracking.engine.main;

public class RecordHelper {
	/**
	 * Every default is the same "unavailable" marker that NetInfo uses, so an unset value reads
	 * the same whichever of the two classes it comes from.
	 */
	private String TrackingID = "unavailable";
	private String AppId = "unavailable";
	private String AppName = "unavailable";
	private String AppVer = "unavailable";
	private String Longitude = "unavailable";
	private String Latitude = "unavailable";
	private String AppStartTime = "unavailable";
	private String AppEndTime = "unavailable";
	/**
	 * These seven network fields have the same names as the static fields in NetInfo, but they
	 * belong to this instance and clear() in NetInfo does not touch them.
	 */
	private String NetworkType = "unavailable";  
	private String ServiceProvider = "unavailable";
	private String MacAddress = "unavailable";
	private String SSID = "unavailable";
	private String BSSID = "unavailable";  
	private String RemoteIP = "unavailable";
	private String LocalIP = "unavailable";
	private String DeviceID = "unavailable";
	private String IMEI = "unavailable";
	private String Language = "unavailable";
	private String DeviceBrand = "unavailable";
	private String DeviceModel = "unavailable";
	private String DeviceOS = "unavailable";
	private String DeviceResolution = "unavailable";
	private String Name = "unavailable";
	private String ViewStartTime = "unavailable";
	private String ViewEndTime = "unavailable";
	private String Type = "unavailable";
	private String Action = "unavailable";
	private String EventStartTime = "unavailable";
	private String EventEndTime = "unavailable";
	private String EventDuration = "unavailable";

	public void setTrackingID(String value) {
		this.TrackingID = value;
	}

	public String getTrackingID() {
		return this.TrackingID;
	}

	/**
	 * This accessor pair uses the name AppID while the field is named AppId, so the field name
	 * alone does not match the method names.
	 */
	public void setAppID(String value) {
		this.AppId = value;
	}

	public String getAppID() {
		return this.AppId;
	}
	public void setAppStartTime(String value) {
		this.AppStartTime = value;
	}

	public String getAppStartTime() {
		return this.AppStartTime;
	}
	/**
	 * The end time sits next to the start time as an independent string, and neither setter checks
	 * that one comes before the other.
	 */
	public void setAppEndTime(String value) {
		this.AppEndTime = value;
	}

	public String getAppEndTime() {
		return this.AppEndTime;
	}

	public void setAppName(String value) {
		this.AppName = value;
	}

	public String getAppName() {
		return this.AppName;
	}

	public void setAppVer(String value) {
		this.AppVer = value;
	}

	public String getAppVer() {
		return this.AppVer;
	}

	public void setLongitude(String value) {
		this.Longitude = value;
	}

	public String getLongitude() {
		return this.Longitude;
	}

	public void setLatitude(String value) {
		this.Latitude = value;
	}

	public String getLatitude() {
		return this.Latitude;
	}
	public void setDeviceID(String value) {
		this.DeviceID = value;
	}

	public String getDeviceID() {
		return this.DeviceID;
	}
	public void setIMEI(String value) {
		this.IMEI = value;
	}

	public String getIMEI() {
		return this.IMEI;
	}
	public void setLanguage(String value) {
		this.Language = value;
	}

	public String getLanguage() {
		return this.Language;
	}
	public void setDeviceBrand(String value) {
		this.DeviceBrand = value;
	}

	public String getDeviceBrand() {
		return this.DeviceBrand;
	}
	public void setDeviceModel(String value) {
		this.DeviceModel = value;
	}

	public String getDeviceModel() {
		return this.DeviceModel;
	}
	public void setDeviceOS(String value) {
		this.DeviceOS = value;
	}

	public String getDeviceOS() {
		return this.DeviceOS;
	}
	public void setDeviceResolution(String value) {
		this.DeviceResolution = value;
	}

	public String getDeviceResolution() {
		return this.DeviceResolution;
	}
	
	public void setNetworkType(String value){
		this.NetworkType = value;
	}
	
	public String getNetworkType(){
		return this.NetworkType;
	}

	public void setServiceProvider(String value){
		this.ServiceProvider = value;
	}
	
	public String getServiceProvider(){
		return this.ServiceProvider;
	}
	
	public void setMacAddress(String value){
		this.MacAddress = value;
	}
	
	public String getMacAddress(){
		return this.MacAddress;
	}

	public void setSSID(String value){
		this.SSID = value;
	}
	
	public String getSSID(){
		return this.SSID;
	}

	public void setBSSID(String value){
		this.BSSID = value;
	}
	
	public String getBSSID(){
		return this.BSSID;
	}

	public void setRemoteIP(String value){
		this.RemoteIP = value;
	}
	
	public String getRemoteIP(){
		return this.RemoteIP;
	}
	
	public void setLocalIP(String value){
		this.LocalIP = value;
	}
	
	public String getLocalIP(){
		return this.LocalIP;
	}
	

	/**
	 * Name is shared by view and event data, so a record filled for a view and later for an event
	 * keeps only the last value set.
	 */
	public void setName(String value) {
		this.Name = value;
	}

	public String getName() {
		return this.Name;
	}
	public void setViewStartTime(String value) {
		this.ViewStartTime = value;
	}

	public String getViewStartTime() {
		return this.ViewStartTime;
	}

	public void setViewEndTime(String value) {
		this.ViewEndTime = value;
	}

	public String getViewEndTime() {
		return this.ViewEndTime;
	}
	public void setType(String value) {
		this.Type = value;
	}

	public String getType() {
		return this.Type;
	}
	public void setAction(String value) {
		this.Action = value;
	}

	public String getAction() {
		return this.Action;
	}
	public void setEventStartTime(String value) {
		this.EventStartTime = value;
	}

	public String getEventStartTime() {
		return this.EventStartTime;
	}

	public void setEventEndTime(String value) {
		this.EventEndTime = value;
	}

	public String getEventEndTime() {
		return this.EventEndTime;
	}
	/**
	 * The duration is stored as given. No method here derives it from EventStartTime and
	 * EventEndTime.
	 */
	public void setEventDuration(String value) {
		this.EventDuration = value;
	}

	public String getEventDuration() {
		return this.EventDuration;
	}
}
