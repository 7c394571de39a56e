/*
 * Gathers device, app and network details into static holders and records screen views and events,
 * with their times, for a tracking SDK, storing them through DBHelpter. getInstance must run first
 * because it sets the application context that every other static method reads. Each plain send
 * method broadcasts an intent limited to the app's own package and also queues a copy of the
 * message in one of four static maps keyed by a millisecond timestamp; checkMessageManager later
 * writes those queued copies to the database. The Thread variants skip the maps and write directly
 * to the database on one lazily created background executor. setAppStartTime and setAppEndTime
 * bracket a session, and stopAnalytics writes the queues out and resets the shared state.
 */
package mobile.tracking.engine.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mobile.tracking.engine.net.NetworkInformation;
import mobile.tracking.engine.tracking.MobileTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All data lives in static fields, so the object returned by getInstance mostly serves as a handle
 * for getTracker; the static methods work whether or not a caller keeps that reference, as long as
 * ctx has been set.
 */
public class Analytics {
	//Define Receiver
	private static IA_BroadcastReceiver iaReceiver=null;

	//Define Singleton instance
	private static Analytics instance=null;

	//Define Application context
	private static Context ctx=null;

	private static String importresults="";
	private static String exportresults="";
	private static String copyresults="";

	/**
	 * Non-null only on API 14 and later, where getInstance registers it; getTracker checks it to
	 * decide whether to hand the tracker to the handler or start the session time itself.
	 */
	private static ActivityLifecycleHandler1 LifecycleHandler=null;
	/**
	 * Created on first use by any of the Thread methods and then shared, so every queued database
	 * write runs one at a time in the order it was submitted, which keeps a start record ahead of
	 * the end record submitted after it.
	 */
	private static Executor executor=null;

	// <msg_id,<message_name/para_name,para_value>>
	protected static HashMap<String,HashMap<String,Object>> StartEventMessageManage=new HashMap<String,HashMap<String,Object>>();
	/**
	 * Pending view starts from sendView, keyed by the call's millisecond timestamp as a string;
	 * each value holds the message fields plus db_insert_flag, which is "0" until
	 * checkMessageManager stores the row.
	 */
	protected static HashMap<String,HashMap<String,Object>> StartViewMessageManage=new HashMap<String,HashMap<String,Object>>();
	/**
	 * Pending event ends from sendEndEvent, matched by checkMessageManager against event rows
	 * already written from StartEventMessageManage.
	 */
	protected static HashMap<String,HashMap<String,Object>> EndEventMessageManage=new HashMap<String,HashMap<String,Object>>();
	/**
	 * Pending view ends from sendEndView; written after the view starts in the same pass so the
	 * matching start row already exists.
	 */
	protected static HashMap<String,HashMap<String,Object>> EndViewMessageManage=new HashMap<String,HashMap<String,Object>>();

	/**
	 * ctx and the online flag are refreshed on every call, but the instance and the lifecycle
	 * registration happen only on the first call or the first call after stopAnalytics sets
	 * instance back to null.
	 */
	public static Analytics getInstance(Application context){
		ctx= context.getApplicationContext();
		Config.setOnlineStatus(true);

		if (instance==null){
			instance=new Analytics();

			int version=0;
			try{
		    		 version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		    		 if (Config.getDebug())
		    			 Log.v("IA", "Build.VERSION:"+version);
	    	 }
	    	 catch(NumberFormatException e){version=0;
	    	 if (Config.getDebug())
	    		 Log.v("IA", "Get Version Error:"+e.toString());
	    	 }

			// Activity lifecycle callbacks exist only from API 14, so older releases have no
			// handler to wait for and load the device, app and network details here straight away.
			if (version >= 14){
				LifecycleHandler=new ActivityLifecycleHandler1();
				context.registerActivityLifecycleCallbacks(LifecycleHandler);
			}
			else
				settingData();
		}
		return instance;
	}

	/**
	 * Clears all four queues before reloading the info holders, so any messages that
	 * checkMessageManager has not yet written are dropped, not stored.
	 */
	protected static void settingData(){
		if (Config.getDebug()){
			Log.v("IA", "Mobile Tracking SDK Test Version:2.4.0");
			Log.v("IA", "Inital StartViewMessageManage has data:"+String.valueOf(StartViewMessageManage.size()));
			Log.v("IA", "Inital StartEventMessageManage has data:"+String.valueOf(StartEventMessageManage.size()));
			Log.v("IA", "Inital EndViewMessageManage has data:"+String.valueOf(EndViewMessageManage.size()));
			Log.v("IA", "Inital EndEventMessageManage has data:"+String.valueOf(EndEventMessageManage.size()));
		}
		StartEventMessageManage.clear();
		EndEventMessageManage.clear();
		StartViewMessageManage.clear();
		EndViewMessageManage.clear();

		// Device info runs first because it fills Config.deviceID, which later lookups reuse; app
		// info then takes a start location, and network info reads the Wi-Fi state last.
		initDeviceInfo();
		initAppInfo();
		initNetInfo();
	}

	/**
	 * Fills DeviceInfo and part of NetInfo; everything that needs the telephony or Wi-Fi service
	 * sits inside the try, so a failure there skips only those fields while brand, model, OS,
	 * language, country and resolution below are still set.
	 */
	private static void initDeviceInfo(){
		try {
			  TelephonyManager Tel= (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			  String NetworkOperatorName=Tel.getNetworkOperatorName();
			  String deviceId=null;
			  // A device id already held in Config wins over the telephony lookup; a freshly read
			  // id is written back to Config so later calls reuse it without asking the telephony
			  // service again.
			  if (Config.deviceID!=null&&Config.deviceID.length()>0){
				  deviceId=Config.deviceID;
			  }
			  else{
				  deviceId = Tel.getDeviceId();
				  Config.deviceID=deviceId;
			  }

			  // IMEI and service provider are set only when a device id exists, and an empty
			  // operator name leaves the provider unchanged.
			  if (deviceId!=null) {
				  DeviceInfo.setIMEI(deviceId);
				  if (!NetworkOperatorName.equals(""))
					  NetInfo.setServiceProvider(NetworkOperatorName);
			}

			WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			// The device id is chosen in order: the Wi-Fi MAC address, then the telephony device
			// id, then the literal "none".
			if (wifiInf.getMacAddress()!=null)
				DeviceInfo.setDeviceID(wifiInf.getMacAddress());
			else if (Tel.getDeviceId()!=null)
				DeviceInfo.setDeviceID(Tel.getDeviceId());
			else
				DeviceInfo.setDeviceID("none");
		 }
		 catch (Exception e) {
		 }

		DeviceInfo.setDeviceBrand(android.os.Build.MANUFACTURER);
		DeviceInfo.setDeviceModel(android.os.Build.MODEL);
		DeviceInfo.setDeviceOS("Android");
		DeviceInfo.setDeviceOSVersion(android.os.Build.VERSION.RELEASE);
		String language=java.util.Locale.getDefault().getLanguage();
		// Lower-casing with Locale.US keeps the result independent of the device locale, so "EN"
		// becomes "en" even where the default locale maps letters differently.
		DeviceInfo.setLanguage(language.toLowerCase(Locale.US));

		DeviceInfo.setCountry(getUserCountry(ctx));
		DisplayMetrics dm = new DisplayMetrics();
		dm = ctx.getApplicationContext().getResources().getDisplayMetrics();

		// Stored as height then width, so a portrait screen of 1080 by 1920 pixels gives
		// "1920x1080", and rotating the device swaps the two numbers.
		DeviceInfo.setDeviceResolution(dm.heightPixels+"x"+dm.widthPixels);
		if (Config.getDebug())
			Log.v("IA", "IA:"+DeviceInfo.values());
	}

	/**
	 * Returns a lower-case two-letter country code, preferring the SIM's country and falling back
	 * to the network's country only on phones that are not CDMA; any other length, a null value or
	 * an exception yields "". For example a SIM value of "TW" returns "tw".
	 */
	private static String getUserCountry(Context context) {
	     String countryString="";
	     try {
	      final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	      final String simCountry = tm.getSimCountryIso();
	      if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
	        countryString = simCountry.toLowerCase(Locale.US);
	      }
	      else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
	        String networkCountry = tm.getNetworkCountryIso();
	        if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
	         countryString = networkCountry.toLowerCase(Locale.US);
	        }
	       }
	      }
	     catch (Exception e) {}
	    return countryString;
	}

	/**
	 * Sets package name, label and version name, then records the current last-known location as
	 * the session start and resets the end coordinates to "0"; with no location the start and end
	 * coordinates keep their previous values.
	 */
	private static void initAppInfo(){
		PackageManager pm=ctx.getPackageManager();
		try {
			  AppInfo.setAppID(pm.getPackageInfo(ctx.getPackageName(), 0).packageName);
			  ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
			  AppInfo.setAppName(pm.getApplicationLabel(ai).toString());
			  AppInfo.setAppVer(pm.getPackageInfo(ctx.getPackageName(), 0).versionName);

			  // The location lookup sits inside this try, but only NameNotFoundException is
			  // caught, so any other exception from it propagates out to settingData's caller.
			  Location location=getLocation();
			  if (location!=null){
				  AppInfo.setSLatitude(String.valueOf(location.getLatitude()));
				  AppInfo.setSLongitude(String.valueOf(location.getLongitude()));
				  AppInfo.setELatitude("0");
				  AppInfo.setELongitude("0");
			  }
		}
		catch (PackageManager.NameNotFoundException e) {}

		if (Config.getDebug())
			Log.v("IA", "IA:"+AppInfo.values());
	}

	/**
	 * Local IP and network type are filled only while a network is connected; a type value of 0 is
	 * recorded as "3G" and any other value as "WiFi". The Wi-Fi MAC, SSID and BSSID below are read
	 * regardless of connectivity.
	 */
	private static void initNetInfo(){
		if (isConnected(ctx)){
			NetworkInformation netInfo = new NetworkInformation(ctx);
			NetInfo.setLocalIP(netInfo.getIPAddress());
			if (netInfo.getCurrentNetworkType()==0)
				NetInfo.setNetworkType("3G");
			else NetInfo.setNetworkType("WiFi");
		}
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		NetInfo.setMacAddress(wifiInf.getMacAddress());
		// Android reports "<unknown ssid>" when no SSID is available, which this skips; a real
		// SSID comes wrapped in quotes, so "\"Office\"" is stored as Office.
		if(!wifiInf.getSSID().contains("unknown"))
			NetInfo.setSSID(wifiInf.getSSID().replace("\"",""));
		if (wifiInf.getBSSID()!=null)
			NetInfo.setBSSID(wifiInf.getBSSID());
		if (Config.getDebug())
			Log.v("IA", "IA:"+NetInfo.values());
	}

	/**
	 * Returns only a cached fix and never requests a new one: the last known location of the best
	 * enabled provider for default criteria, else the network provider's last known location, else
	 * null. With no enabled provider at all it returns null at once.
	 */
	private static Location getLocation(){
		Location location=null;

		LocationManager lms=(LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		String bestProvider=lms.getBestProvider(new Criteria(),true);
		if (bestProvider==null) {
			 location=null;
		}
		else {
			 location=lms.getLastKnownLocation(bestProvider);
			 if (location==null) {
				 location=lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				 if (location!=null)
					 location.getProvider();
				 else location=null;
			 }
		}

		return location;
	}

	/**
	 * Also stores trackingId in Config as the current global id, so a later call with another id
	 * replaces it. On API 14 and later the lifecycle handler receives the tracker; otherwise the
	 * session start time is set here because no callbacks will do it.
	 */
	public MobileTracker getTracker(String trackingId){
		MobileTracker tracker=new MobileTracker(trackingId);
		Config.tracking_id=trackingId;

		if (LifecycleHandler!=null){
			LifecycleHandler.setTracker(tracker);
		}
		else
			tracker.setAppStartTime();
		return tracker;
	}

	/**
	 * The intent and the queued map entry share one message id, the current time in milliseconds,
	 * and checkMessageManager later parses that id back into the view start time. Two messages
	 * created in the same millisecond share a key, and the later one replaces the earlier in the
	 * map.
	 */
	public static void sendView(String tracking_id,String name){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("view_insert");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("view_name", name);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());
		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "view_insert");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("view_name", name);
		message.put("app_start_time",AppInfo.getAppStartTime());

		// The message is queued before the broadcast, so the copy exists in the map even if the
		// broadcast is never received.
		StartViewMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "StartView Message is store into StartViewMessageManage:"+messageID+" count:"+String.valueOf(StartViewMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	//Convert HashMap<String,Object> to JsonString
	private static String convertToJSON(HashMap<String,Object> remark){
		// Every value is turned into a string with String.valueOf, so {count=3} becomes
		// {"count":"3"}; values that are empty or only whitespace are left out, and if nothing
		// remains the result is "" so callers skip the Remark field.
		String jsonString="";
		JSONObject json =new JSONObject();
		Iterator <Map.Entry<String, Object>>iter=remark.entrySet().iterator();

		while(iter.hasNext()){
			try {
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
				String key = (String) entry.getKey();
				String value = String.valueOf(entry.getValue());
				if (value.trim().length()>0&&value!=null){
					json.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.length()>0){
			jsonString=json.toString();
		}
		return jsonString;
	}

	/**
	 * Location is read twice, once for the intent and once for the queued copy, so the two can
	 * carry different coordinates if the cached fix changes in between; Remark is added only when
	 * the remark map produced non-blank JSON.
	 */
	public static void sendView(String tracking_id,String name,boolean isRecordLocation,HashMap<String,Object>remark){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("view_insert");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("view_name", name);
		intent.putExtra("isRecordLocation", isRecordLocation);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());

		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
				intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
			}
		}

		// Starting from "" lets the trim test below run safely when remark is null or empty, since
		// convertToJSON is then never called.
		String remarkJSON="";
		if (remark!=null&&remark.size()>0)
			remarkJSON=convertToJSON(remark);
		if (remarkJSON.trim().length()>0)
			intent.putExtra("Remark", remarkJSON);

		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "view_insert");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("view_name", name);
		message.put("isRecordLocation", isRecordLocation);
		message.put("app_start_time",AppInfo.getAppStartTime());

		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				message.put("Latitude", String.valueOf(location.getLatitude()));
				message.put("Longitude", String.valueOf(location.getLongitude()));
			}
		}

		if (remarkJSON.trim().length()>0)
			message.put("Remark", remarkJSON);

		StartViewMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "StartView Message is store into StartViewMessageManage:"+messageID+" count:"+String.valueOf(StartViewMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	/**
	 * The time and app start time are captured here on the caller's thread, so the stored start
	 * time is the moment of the call even if the executor runs the write much later; any exception
	 * while submitting is swallowed and only logged in debug mode.
	 */
	public static void sendViewThread(String tracking_id,String name,boolean isRecordLocation,HashMap<String,Object> remark){
		try{
			if (executor==null){
				executor= Executors.newSingleThreadExecutor();
			}

			long time=System.currentTimeMillis();
			Runnable sendViewData=new RunnableSendView(tracking_id, name, time,AppInfo.getAppStartTime(),isRecordLocation,remark);

			executor.execute(sendViewData);
		}catch(Exception e){
			if (Config.getDebug())
				Log.v("IA","Execute sendView Thread fail!!");
		}
	}

	/**
	 * Queued into EndViewMessageManage, which checkMessageManager matches against an existing view
	 * row by tracking id and view name.
	 */
	public static void sendEndView(String tracking_id,String name){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("view_insert_end");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("view_name", name);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());

		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "view_insert_end");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("view_name", name);
		message.put("app_start_time",AppInfo.getAppStartTime());

		EndViewMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "EndView Message is store into EndViewMessageManage:"+messageID+" count:"+String.valueOf(EndViewMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	/**
	 * Same as the short form plus an end location and Remark; as in sendView, the location is read
	 * separately for the intent and for the queued copy.
	 */
	public static void sendEndView(String tracking_id,String name,boolean isRecordLocation,HashMap<String,Object>remark){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("view_insert_end");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("view_name", name);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());
		intent.putExtra("isRecordLocation", isRecordLocation);

		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
				intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
			}
		}

		String remarkJSON="";
		if (remark!=null&&remark.size()>0)
			remarkJSON=convertToJSON(remark);
		if (remarkJSON.trim().length()>0)
			intent.putExtra("Remark", remarkJSON);

		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "view_insert_end");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("view_name", name);
		message.put("app_start_time",AppInfo.getAppStartTime());
		message.put("isRecordLocation", isRecordLocation);
		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				message.put("Latitude", String.valueOf(location.getLatitude()));
				message.put("Longitude", String.valueOf(location.getLongitude()));
			}
		}
		if (remarkJSON.trim().length()>0)
			message.put("Remark", remarkJSON);

		EndViewMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "EndView Message is store into EndViewMessageManage:"+messageID+" count:"+String.valueOf(EndViewMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	/**
	 * Queues a direct end-of-view write on the shared executor, behind any start writes submitted
	 * earlier, so the start row exists before its end is matched.
	 */
	public static void sendEndViewThread(String tracking_id,String name,boolean isRecordLocation,HashMap<String,Object> remark){
		try{
			if (executor==null){
				executor= Executors.newSingleThreadExecutor();
			}

			long time=System.currentTimeMillis();
			Runnable sendEndViewData=new RunnableSendEndView(tracking_id, name, time,AppInfo.getAppStartTime(),isRecordLocation,remark);

			executor.execute(sendEndViewData);
		}catch(Exception e){
			if (Config.getDebug())
				Log.v("IA","Execute sendEndView Thread fail!!");
		}
	}

	/**
	 * Queued into StartEventMessageManage with type, name and action, which the event end later
	 * needs in order to find this row.
	 */
	public static void sendEvent(String tracking_id,String type,String name,String action){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("event_insert");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("event_type", type);
		intent.putExtra("event_name", name);
		intent.putExtra("event_action", action);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());

		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "event_insert");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("event_type", type);
		message.put("event_name", name);
		message.put("event_action", action);
		message.put("app_start_time",AppInfo.getAppStartTime());

		StartEventMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "StartEvent Message is store into StartEventMessageManage:"+messageID+" count:"+String.valueOf(StartEventMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	/**
	 * Adds an optional start location and Remark to the short form; the queued copy carries the
	 * same keys the start-event pass of checkMessageManager reads.
	 */
	public static void sendEvent(String tracking_id,String type,String name,String action,boolean isRecordLocation,HashMap<String,Object> remark){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("event_insert");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("event_type", type);
		intent.putExtra("event_name", name);
		intent.putExtra("event_action", action);
		intent.putExtra("isRecordLocation", isRecordLocation);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());
		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
				intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
			}
		}

		String remarkJSON="";
		if (remark!=null&&remark.size()>0)
			remarkJSON=convertToJSON(remark);
		if (remarkJSON.trim().length()>0)
			intent.putExtra("Remark", remarkJSON);

		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "event_insert");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("event_type", type);
		message.put("event_name", name);
		message.put("event_action", action);
		message.put("isRecordLocation", isRecordLocation);
		message.put("app_start_time",AppInfo.getAppStartTime());
		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				message.put("Latitude", String.valueOf(location.getLatitude()));
				message.put("Longitude", String.valueOf(location.getLongitude()));
			}
		}
		if (remarkJSON.trim().length()>0)
			message.put("Remark", remarkJSON);

		StartEventMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "StartEvent Message is store into StartEventMessageManage:"+messageID+" count:"+String.valueOf(StartEventMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	/**
	 * Like sendViewThread, the event start time and app start time are fixed at the call, and the
	 * database insert happens later on the single executor thread.
	 */
	public static void sendEventThread(String tracking_id,String type,String name,String action,boolean isRecordLocation,HashMap<String,Object> remark){
		try{
			if (executor==null){
				executor= Executors.newSingleThreadExecutor();
			}

			long time=System.currentTimeMillis();

			Runnable sendEventData=new RunnableSendEvent(tracking_id, type, name, action, time,AppInfo.getAppStartTime(),isRecordLocation,remark);

			executor.execute(sendEventData);
		}catch(Exception e){
			if (Config.getDebug())
				Log.v("IA","Execute sendEvent Thread fail!!");
		}
	}

	/**
	 * Queues the duration update for Button events, using the current time as the end point and
	 * the current app start time to pick the session.
	 */
	public static void updateButtonEventDurationThread(){
		try{
			if (executor==null){
				executor= Executors.newSingleThreadExecutor();
			}

			long time=System.currentTimeMillis();

			Runnable updateButtonEventDurationData=new RunnableUpdateButtonEventDuration(time,AppInfo.getAppStartTime());

			executor.execute(updateButtonEventDurationData);
		}catch(Exception e){
			if (Config.getDebug())
				Log.v("IA","Execute updateButtonEventDurationData Thread fail!!");
		}
	}

	/**
	 * Records the session end in AppInfo, then queues the duration update on the executor, then
	 * writes the end time into the start table on the calling thread; the queued update uses its
	 * own DBHelpter, so it can run after this helper has closed.
	 */
	public static void setAppEndTime(){
		DBHelpter dbHelper=new DBHelpter(ctx);
		long endtime=System.currentTimeMillis();
		AppInfo.setAppEndTime(String.valueOf(endtime));

		Location location=getLocation();
		if (location!=null){
			AppInfo.setELatitude(String.valueOf(location.getLatitude()));
			AppInfo.setELongitude(String.valueOf(location.getLongitude()));
		}
		updateButtonEventDurationThread();
		dbHelper.insertAppEndTimeToStartTable(); //update start_time record
		dbHelper.close();
	}

	/**
	 * Begins a session: the start time becomes now, the end time is reset to "0", the start
	 * location is refreshed when one is cached, and a start-table row is inserted for tracking_id
	 * with 0 as its second argument.
	 */
	public static void setAppStartTime(String tracking_id){
		DBHelpter dbHelper=new DBHelpter(ctx);
		long starttime=System.currentTimeMillis();
		AppInfo.setAppStartTime(String.valueOf(starttime));
		AppInfo.setAppEndTime("0");
		Location location=getLocation();
		if (location!=null){
			AppInfo.setSLatitude(String.valueOf(location.getLatitude()));
			AppInfo.setSLongitude(String.valueOf(location.getLongitude()));
		}
		dbHelper.insertRecordToStartTable(tracking_id, 0);
		dbHelper.close();
	}

	/**
	 * Minimal end-event form: no location or remark keys, so the end-event pass reads
	 * isRecordLocation as false for it.
	 */
	public static void sendEndEvent(String tracking_id,String type,String name,String action){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("event_insert_end");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("event_type", type);
		intent.putExtra("event_name", name);
		intent.putExtra("event_action", action);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());

		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "event_insert_end");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("event_type", type);
		message.put("event_name", name);
		message.put("event_action", action);
		message.put("app_start_time",AppInfo.getAppStartTime());

		EndEventMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "EndEvent Message is store into EndEventMessageManage:"+messageID+" count:"+String.valueOf(EndEventMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	/**
	 * Adds an end location to the short form but no Remark, so neither the intent nor the queued
	 * copy carries one.
	 */
	public static void sendEndEvent(String tracking_id,String type,String name,String action,boolean isRecordLocation){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("event_insert_end");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("event_type", type);
		intent.putExtra("event_name", name);
		intent.putExtra("event_action", action);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());
		intent.putExtra("isRecordLocation", isRecordLocation);
		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
				intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
			}
		}

		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "event_insert_end");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("event_type", type);
		message.put("event_name", name);
		message.put("event_action", action);

		message.put("app_start_time", AppInfo.getAppStartTime());
		message.put("isRecordLocation", isRecordLocation);

		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				message.put("Latitude", String.valueOf(location.getLatitude()));
				message.put("Longitude", String.valueOf(location.getLongitude()));
			}
		}

		EndEventMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "EndEvent Message is store into EndEventMessageManage:"+messageID+" count:"+String.valueOf(EndEventMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	/**
	 * The full end-event form, with optional end location and Remark, queued into
	 * EndEventMessageManage before the broadcast.
	 */
	public static void sendEndEvent(String tracking_id,String type,String name,String action,boolean isRecordLocation,HashMap<String,Object> remark){
		Intent intent=new Intent();
		intent.setPackage(ctx.getPackageName());
		intent.setAction("event_insert_end");
		intent.putExtra("tracking_id", tracking_id);
		intent.putExtra("event_type", type);
		intent.putExtra("event_name", name);
		intent.putExtra("event_action", action);
		intent.putExtra("app_start_time",AppInfo.getAppStartTime());
		intent.putExtra("isRecordLocation", isRecordLocation);
		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
				intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
			}
		}

		String remarkJSON="";
		if (remark!=null&&remark.size()>0)
			remarkJSON=convertToJSON(remark);
		if (remarkJSON.trim().length()>0)
			intent.putExtra("Remark", remarkJSON);

		String messageID=String.valueOf(System.currentTimeMillis());
		intent.putExtra("message_id",messageID);

		HashMap<String, Object> message=new HashMap<String,Object>();
		message.put("Action", "event_insert_end");
		message.put("db_insert_flag", "0");
		message.put("tracking_id", tracking_id);
		message.put("event_type", type);
		message.put("event_name", name);
		message.put("event_action", action);
		message.put("app_start_time",AppInfo.getAppStartTime());
		message.put("isRecordLocation", isRecordLocation);
		if (isRecordLocation){
			Location location=getLocation();
			if (location!=null){
				message.put("Latitude", String.valueOf(location.getLatitude()));
				message.put("Longitude", String.valueOf(location.getLongitude()));
			}
		}
		if (remarkJSON.trim().length()>0)
			message.put("Remark", remarkJSON);

		EndEventMessageManage.put(messageID, message);
		if (Config.getDebug())
			Log.v("IA", "EndEvent Message is store into EndEventMessageManage:"+messageID+" count:"+String.valueOf(EndEventMessageManage.size()));

		ctx.sendBroadcast(intent);
	}

	/**
	 * The end time is captured at the call and the write runs on the executor after any
	 * start-event write submitted before it.
	 */
	public static void sendEndEventThread(String tracking_id,String type,String name,String action,boolean isRecordLocation,HashMap<String,Object> remark){
		try{
			if (executor==null){
				executor= Executors.newSingleThreadExecutor();
			}

			long time=System.currentTimeMillis();
			Runnable sendEndEventData=new RunnableSendEndEvent(tracking_id, type, name, action, time,AppInfo.getAppStartTime(),isRecordLocation,remark);

			executor.execute(sendEndEventData);
		}catch(Exception e){
			if (Config.getDebug())
				Log.v("IA","Execute sendEndEvent Thread fail!!");
		}
	}

	/**
	 * Longitude comes first in the parameter list while the setters below store latitude first, so
	 * callers must pass the arguments in that order.
	 */
	public static void setSDeviceLocation(double Longitude,double Latitude){
		AppInfo.setSLatitude(String.valueOf(Latitude));
		AppInfo.setSLongitude(String.valueOf(Longitude));
	}

	public static void setEDeviceLocation(double Longitude,double Latitude){
		AppInfo.setELatitude(String.valueOf(Latitude));
		AppInfo.setELongitude(String.valueOf(Longitude));
	}

	private static void initBroadcastReceiver(){
		if (iaReceiver==null){
			iaReceiver=new IA_BroadcastReceiver();
			for (String reg_str:FuncControl.getBroadcastReceiverStringList()){
				ctx.registerReceiver(iaReceiver, new IntentFilter(reg_str));
			}
		}
	}

	/**
	 * Starts IA_Service with an explicit intent on the application context; if the service is
	 * already running, Android delivers another start request to the same instance.
	 */
	protected static void initAlarmManager(long interval) {
		if (Config.getDebug())
			Log.v("IA", "Starting Upload Service!!");

		Intent intent = new Intent(ctx, IA_Service.class);

		ctx.startService(intent);
	}

	private static void clearUpdatedData(){
	}

	/**
	 * Writes the queued messages in a fixed order of view starts, view ends, event starts and
	 * event ends, so a start and its end queued before the same pass are written start first.
	 * Entries stay in the maps after being written, with db_insert_flag set to "1" on success;
	 * only settingData clears the maps.
	 */
	protected static void checkMessageManager(){
		if (Config.getDebug()){
			Log.v("IA", "StartViewMessageManage has data:"+String.valueOf(StartViewMessageManage.size()));
			Log.v("IA", "StartEventMessageManage has data:"+String.valueOf(StartEventMessageManage.size()));
			Log.v("IA", "EndViewMessageManage has data:"+String.valueOf(EndViewMessageManage.size()));
			Log.v("IA", "EndEventMessageManage has data:"+String.valueOf(EndEventMessageManage.size()));
		}

		String messageID,Action,tracking_id,name,type,action;

		DBHelpter dbHelper=new DBHelpter(ctx);

		if (StartViewMessageManage.size()>0){
			Iterator iter = StartViewMessageManage.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				messageID = (String)entry.getKey();
				Action=(String)((HashMap<String, Object>) entry.getValue()).get("Action");
				tracking_id=(String)((HashMap<String, Object>) entry.getValue()).get("tracking_id");
				name=(String)((HashMap<String, Object>) entry.getValue()).get("view_name");

				if (Config.getDebug())
					Log.v("IA", "StartViewMessageManage has a data: messageID:"+messageID+" Action"+Action+" tracking_id"+tracking_id+" name"+name);

				// Only entries whose Action is view_insert are written; any other Action in this
				// map is skipped.
				if (Action.compareTo("view_insert")==0){
					HashMap<String, Object> datalist=new HashMap<String, Object>();
					// The message id is the time sendView was called, and that is the stored start
					// time, however late the queue is drained.
					long time=Long.parseLong(messageID);

					// messages from the short overloads carry no isRecordLocation entry
					boolean isRecordLocation=Boolean.TRUE.equals(((HashMap<String, Object>) entry.getValue()).get("isRecordLocation"));
					// Remark and coordinates are present only when the matching sendView overload
					// put them in; coordinates are copied only when isRecordLocation is true.
					String remark=(String)((HashMap<String, Object>) entry.getValue()).get("Remark");
					String app_start_time=(String)((HashMap<String, Object>) entry.getValue()).get("app_start_time");

					datalist.put("Name", name);
					datalist.put("ViewStartTime", time);
					datalist.put("AppStartTime", app_start_time);
					datalist.put("isRecordLocation", isRecordLocation);

					if (isRecordLocation){
						datalist.put("SLongitude", (String)((HashMap<String, Object>) entry.getValue()).get("Longitude"));
						datalist.put("SLatitude", (String)((HashMap<String, Object>) entry.getValue()).get("Latitude"));
					}
					if (remark!=null&&remark.trim().length()>0)
						datalist.put("Remark", remark);
					datalist.put("isUpdated",0);
					dbHelper.insertRecordToViewTableWithStartTime(tracking_id,datalist);
					// The flag is set on the stored map entry itself, so it remains visible
					// through the map after this pass.
					if (StartViewMessageManage.get(messageID)!=null){
						StartViewMessageManage.get(messageID).put("db_insert_flag", "1");
					}

					if (Config.getDebug()){
						Log.v("IA", "View info stored");
						SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
						String time1=format.format(new Date(time));
						Log.v("IA", "View info: StartTime:"+String.valueOf(time)+"("+time1+")"
								+" name:"+name);
					}
				}
			}
		}

		// View ends are written after all view starts because the end write looks for a row that a
		// start write must already have created.
		if (EndViewMessageManage.size()>0){
			Iterator iter = EndViewMessageManage.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				messageID = (String)entry.getKey();
				Action=(String)((HashMap<String, Object>) entry.getValue()).get("Action");
				tracking_id=(String)((HashMap<String, Object>) entry.getValue()).get("tracking_id");
				name=(String)((HashMap<String, Object>) entry.getValue()).get("view_name");

				if (Config.getDebug())
					Log.v("IA", "EndViewMessageManage has a data: messageID:"+messageID+" Action"+Action+" tracking_id"+tracking_id+" name"+name);

				if (Action.compareTo("view_insert_end")==0){
					HashMap<String, Object> datalist=new HashMap<String, Object>();
					// As for the starts, the end time is the message id parsed back to
					// milliseconds, so it reflects when sendEndView was called.
					long time=Long.parseLong(messageID);

					boolean isRecordLocation=Boolean.TRUE.equals(((HashMap<String, Object>) entry.getValue()).get("isRecordLocation"));
					String remark=(String)((HashMap<String, Object>) entry.getValue()).get("Remark");
					String app_start_time=(String)((HashMap<String, Object>) entry.getValue()).get("app_start_time");

					datalist.put("AppStartTime", app_start_time);
					datalist.put("isRecordLocation", isRecordLocation);

					if (isRecordLocation){
						datalist.put("ELongitude", (String)((HashMap<String, Object>) entry.getValue()).get("Longitude"));
						datalist.put("ELatitude", (String)((HashMap<String, Object>) entry.getValue()).get("Latitude"));
					}
					if (remark!=null&&remark.trim().length()>0)
						datalist.put("Remark", remark);
					// A false result leaves db_insert_flag at "0" and only logs in debug mode; the
					// message remains in the map either way.
					if (!dbHelper.insertRecordToViewTableWithEndTime(tracking_id, name, time, datalist)){
						if (Config.getDebug()){
							Log.v("IA", "ViewEndTime > ViewStartTime or View not found!");
							SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
							String time1=format.format(new Date(time));
							Log.v("IA", "View info: EndTime:"+String.valueOf(time)+"("+time1+")"
									+" name:"+name);
						}
					}
					else{
						if (EndViewMessageManage.get(messageID)!=null){
							EndViewMessageManage.get(messageID).put("db_insert_flag", "1");
						}
						if (Config.getDebug()){
							Log.v("IA", "EndView info stored");
							SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
							String time1=format.format(new Date(time));
							Log.v("IA", "View info: EndTime:"+String.valueOf(time)+"("+time1+")"
									+" name:"+name);
						}
					}
				}
			}
		}

		// Event starts store name, type and action, which the end-event pass below uses to find
		// the same row.
		if (StartEventMessageManage.size()>0){
			Iterator iter = StartEventMessageManage.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				messageID = (String)entry.getKey();
				Action=(String)((HashMap<String, Object>) entry.getValue()).get("Action");
				tracking_id=(String)((HashMap<String, Object>) entry.getValue()).get("tracking_id");
				type=(String)((HashMap<String, Object>) entry.getValue()).get("event_type");
				name=(String)((HashMap<String, Object>) entry.getValue()).get("event_name");
				action=(String)((HashMap<String, Object>) entry.getValue()).get("event_action");

				if (Config.getDebug())
					Log.v("IA", "StartEventMessageManage has a data: messageID:"+messageID+" Action"+Action+" tracking_id"+tracking_id+" type:"+type+" name"+name+" action:"+action);

				if (Action.compareTo("event_insert")==0){
					HashMap<String, Object> datalist=new HashMap<String, Object>();
					long time=Long.parseLong(messageID);

					boolean isRecordLocation=Boolean.TRUE.equals(((HashMap<String, Object>) entry.getValue()).get("isRecordLocation"));
					String remark=(String)((HashMap<String, Object>) entry.getValue()).get("Remark");
					String app_start_time=(String)((HashMap<String, Object>) entry.getValue()).get("app_start_time");

					datalist.put("Name", name);
					datalist.put("Type", type);
					datalist.put("Action", action);
					datalist.put("EventStartTime", time);
					datalist.put("AppStartTime", app_start_time);
					datalist.put("isRecordLocation", isRecordLocation);

					if (isRecordLocation){
						datalist.put("SLongitude", (String)((HashMap<String, Object>) entry.getValue()).get("Longitude"));
						datalist.put("SLatitude", (String)((HashMap<String, Object>) entry.getValue()).get("Latitude"));
					}

					if (remark!=null&&remark.trim().length()>0)
						datalist.put("Remark", remark);
					datalist.put("isUpdated",0);
					dbHelper.insertRecordToEventTableWithStartTime(tracking_id,datalist);

					if (StartEventMessageManage.get(messageID)!=null){
						StartEventMessageManage.get(messageID).put("db_insert_flag", "1");
					}

					if (Config.getDebug()){
						Log.v("IA", "Event info stored");
						SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
						String time1=format.format(new Date(time));
						Log.v("IA", "Event info: StartTime:"+String.valueOf(time)+"("+time1+")"
								+" type:"+type+" action:"+action+" name"+name);
					}
				}

			}
		}

		// Event ends are written last so that the event start rows from the previous loop already
		// exist.
		if (EndEventMessageManage.size()>0){
			Iterator iter = EndEventMessageManage.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				messageID = (String)entry.getKey();
				Action=(String)((HashMap<String, Object>) entry.getValue()).get("Action");
				tracking_id=(String)((HashMap<String, Object>) entry.getValue()).get("tracking_id");
				type=(String)((HashMap<String, Object>) entry.getValue()).get("event_type");
				name=(String)((HashMap<String, Object>) entry.getValue()).get("event_name");
				action=(String)((HashMap<String, Object>) entry.getValue()).get("event_action");

				if (Config.getDebug())
					Log.v("IA", "EndEventMessageManage has a data: messageID:"+messageID+" Action"+Action+" tracking_id"+tracking_id+" type:"+type+" name"+name+" action:"+action);

				if (Action.compareTo("event_insert_end")==0){
					HashMap<String, Object> datalist=new HashMap<String, Object>();
					long time=Long.parseLong(messageID);
					String remark=(String)((HashMap<String, Object>) entry.getValue()).get("Remark");
					String app_start_time=(String)((HashMap<String, Object>) entry.getValue()).get("app_start_time");
					boolean isRecordLocation=Boolean.TRUE.equals(((HashMap<String, Object>) entry.getValue()).get("isRecordLocation"));
					datalist.put("AppStartTime", app_start_time);
					datalist.put("isRecordLocation", isRecordLocation);

					if (isRecordLocation){
						datalist.put("ELongitude", (String)((HashMap<String, Object>) entry.getValue()).get("Longitude"));
						datalist.put("ELatitude", (String)((HashMap<String, Object>) entry.getValue()).get("Latitude"));
					}

					if (remark!=null&&remark.trim().length()>0)
						datalist.put("Remark", remark);

					// Matching uses tracking id, type, action and name together with the end time
					// taken from the message id; on false the flag stays "0".
					if (!dbHelper.insertRecordToEventTableWithEndTime(tracking_id, type, action, name, time, datalist)){
						if (Config.getDebug()){
							Log.v("IA", "EventEndTime > EventStartTime or Evnet not found!");
							SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
							String time1=format.format(new Date(time));
							Log.v("IA", "Event info: EndTime:"+String.valueOf(time)+"("+time1+")"
									+" type:"+type+" action:"+action+" name"+name);
						}
					}
					else{
						if (EndEventMessageManage.get(messageID)!=null){
							EndEventMessageManage.get(messageID).put("db_insert_flag", "1");
						}

						if (Config.getDebug()){
							Log.v("IA", "EndEvent info stored");
							SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
							String time1=format.format(new Date(time));
							Log.v("IA", "Event info: EndTime:"+String.valueOf(time)+"("+time1+")"
									+" type:"+type+" action:"+action+" name"+name);
						}
					}
				}
			}
		}

		dbHelper.close();
	}

	/**
	 * instance is cleared first so the next getInstance builds a new one; the queues are then
	 * written out while ctx is still set, before the info holders are cleared and the online flag
	 * is switched off.
	 */
	public static void stopAnalytics(){
		instance=null;
		checkMessageManager();
		AppInfo.clear();
		NetInfo.clear();
		DeviceInfo.clear();

		StopService();

		ctx.getPackageManager();

		Config.setOnlineStatus(false);
	}

	protected static void StopService() {
	}

	private void insertDeviceInformation(String tracking_id){
		Intent intent=new Intent().setAction("init_db");
		intent.setPackage(ctx.getPackageName());
		intent.putExtra("tracking_id", tracking_id);
		ctx.sendBroadcast(intent);
	}

	/**
	 * A null active network counts as disconnected, so the IP and network type are not filled in
	 * that case.
	 */
	private static boolean isConnected(Context t) {

        ConnectivityManager cm = (ConnectivityManager) t
				.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        return info == null ? false : info.isConnected();
	}

	private static boolean databaseCopy(String src,String des){
		try{
			File f=new File(src);
			Log.v("IA","Path: "+f.getAbsolutePath());
			InputStream in=new FileInputStream(f);
			OutputStream out=new FileOutputStream(des);
			byte []buffer=new byte[1024];
			int read=0;
			while((read=in.read(buffer))!=-1){
				out.write(buffer,0,read);
			}

			in.close();
			out.flush();
			out.close();
			copyresults="copy sucess";
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			copyresults=e.toString();
		}
		return false;
	}

	/**
	 * Carries one view start from sendViewThread to the executor; all values are fixed at
	 * construction except the location, which is read when the task runs.
	 */
	private static class RunnableSendView implements Runnable{
		String trackingID;
		String viewName;
		long InsertTime;
		String ast;
		boolean isRecordLocation;
		HashMap<String,Object> remark;

		private RunnableSendView(String trackingID,String viewName,long InsertTime,String ast,boolean isRecordLocation,HashMap<String,Object>remark) {
			this.trackingID = trackingID;
			this.viewName=viewName;
			this.InsertTime = InsertTime;
			this.ast=ast;
			this.isRecordLocation=isRecordLocation;
			this.remark=remark;
			if (Config.getDebug())
				Log.v("IA","StartViewThread is created: ast:"+ast+" name:"+viewName+" at time:"+InsertTime);
		}

		@Override
		public void run() {
			noneMessageMethod();
		}

		/**
		 * Writes the view start directly to the database, without broadcasting or touching the
		 * message maps, using the time captured at the call.
		 */
		private void noneMessageMethod() {
			DBHelpter dbHelper=new DBHelpter(ctx);

			HashMap<String,Object> datalist=new HashMap<String,Object>();
			long time=InsertTime;
			String remarkJSON="";
			if (remark!=null&&remark.size()>0)
				remarkJSON=convertToJSON(remark);

			// isRecordLocation is always stored, while coordinates are added only when a cached
			// location exists at run time, which can be later than the captured time if the
			// executor has a backlog.
			datalist.put("isRecordLocation", isRecordLocation);
			if (isRecordLocation){
				Location location=getLocation();
				if (location!=null){
					datalist.put("SLongitude", String.valueOf(location.getLongitude()));
					datalist.put("SLatitude", String.valueOf(location.getLatitude()));
				}
			}

			if (remarkJSON!=null&&remarkJSON.trim().length()>0){
				datalist.put("Remark", remarkJSON);
			}

			// Falls back to the current AppInfo start time when none was captured at submission,
			// which can belong to a newer session by the time the task runs.
			String app_start_time=ast;
			if (app_start_time==null)
				app_start_time=AppInfo.getAppStartTime();
			datalist.put("AppStartTime", app_start_time);
			datalist.put("Name", viewName);
			datalist.put("ViewStartTime", time);
			datalist.put("isUpdated",0);
			dbHelper.insertRecordToViewTableWithStartTime(trackingID,datalist);
			if (Config.getDebug()){
				Log.v("IA", "View info stored1");
				SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
				String time1=format.format(new Date(time));
				Log.v("IA", "View info: StartTime:"+String.valueOf(time)+"("+time1+")"
						+" name:"+(viewName!=null?viewName:""));
			}

			dbHelper.close();
		}

		// Broadcast-based variant of noneMessageMethod
		private void MessageMethod(){
			Intent intent=new Intent();
			intent.setPackage(ctx.getPackageName());
			intent.setAction("view_insert");
			intent.putExtra("tracking_id", trackingID);
			intent.putExtra("view_name", viewName);

			intent.putExtra("isRecordLocation", isRecordLocation);
			intent.putExtra("time", InsertTime);
			intent.putExtra("app_start_time", ast);

			if (isRecordLocation){
				Location location=getLocation();
				if (location!=null){
					intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
					intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
				}
			}

			String remarkJSON="";
			if (remark!=null&&remark.size()>0)
				remarkJSON=convertToJSON(remark);
			if (remarkJSON.trim().length()>0)
				intent.putExtra("Remark", remarkJSON);

			String messageID=String.valueOf(System.currentTimeMillis());
			intent.putExtra("message_id",messageID);

			if (Config.getDebug())
				Log.v("IA","StartViewThread is process: ast:"+ast+" name:"+viewName+" at time:"+InsertTime+" :"+Thread.currentThread().getName());
			ctx.sendBroadcast(intent);
		}

	}

	/**
	 * Carries one view end from sendEndViewThread; it runs after any earlier start task on the
	 * same executor.
	 */
	private static class RunnableSendEndView implements Runnable{
		String trackingID;
		String viewName;
		long InsertTime;
		String ast;
		boolean isRecordLocation;
		HashMap<String,Object> remark;

		private RunnableSendEndView(String trackingID,String viewName,long InsertTime,String ast,boolean isRecordLocation,HashMap<String,Object>remark) {
			this.trackingID = trackingID;
			this.viewName=viewName;
			this.InsertTime = InsertTime;
			this.ast=ast;
			this.isRecordLocation=isRecordLocation;
			this.remark=remark;
			if (Config.getDebug())
				Log.v("IA","EndViewThread is created: ast:"+ast+" name:"+viewName+" at time:"+InsertTime);
		}

		@Override
		public void run() {
			noneMessageMethod();
		}

		/**
		 * Writes the end directly and, like checkMessageManager, stores end coordinates under
		 * ELongitude and ELatitude.
		 */
		private void noneMessageMethod() {
			DBHelpter dbHelper=new DBHelpter(ctx);

			HashMap<String,Object> datalist=new HashMap<String,Object>();
			long time=InsertTime;
			String remarkJSON="";
			if (remark!=null&&remark.size()>0)
				remarkJSON=convertToJSON(remark);

			datalist.put("isRecordLocation", isRecordLocation);
			if (isRecordLocation){
				Location location=getLocation();
				if (location!=null){
					datalist.put("ELongitude", String.valueOf(location.getLongitude()));
					datalist.put("ELatitude", String.valueOf(location.getLatitude()));
				}
			}

			if (remarkJSON!=null&&remarkJSON.trim().length()>0){
				datalist.put("Remark", remarkJSON);
			}

			String app_start_time=ast;
			if (app_start_time==null)
				app_start_time=AppInfo.getAppStartTime();
			datalist.put("AppStartTime", app_start_time);

			// A false result from the end write is only logged in debug mode; nothing is retried.
			if (!dbHelper.insertRecordToViewTableWithEndTime(trackingID, viewName, time, datalist)){
				if (Config.getDebug()){
					Log.v("IA", "ViewEndTime > ViewStartTime or View not found!");
					SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
					String time1=format.format(new Date(time));
					Log.v("IA", "View info: EndTime:"+String.valueOf(time)+"("+time1+")"
								+" name:"+(viewName!=null?viewName:""));
				}
			}
			else{
				if (Config.getDebug()){
					Log.v("IA", "EndView info stored1");
					SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
					String time1=format.format(new Date(time));
					Log.v("IA", "View info: EndTime:"+String.valueOf(time)+"("+time1+")"
								+" name:"+(viewName!=null?viewName:""));
				}
			}

			dbHelper.close();
		}

		// Broadcast-based variant of noneMessageMethod
		private void MessageMethod(){
			Intent intent=new Intent();
			intent.setPackage(ctx.getPackageName());
			intent.setAction("view_insert_end");
			intent.putExtra("tracking_id", trackingID);
			intent.putExtra("view_name", viewName);

			intent.putExtra("isRecordLocation", isRecordLocation);
			intent.putExtra("time", InsertTime);
			intent.putExtra("app_start_time", ast);

			if (isRecordLocation){
				Location location=getLocation();
				if (location!=null){
					intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
					intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
				}
			}

			String remarkJSON="";
			if (remark!=null&&remark.size()>0)
				remarkJSON=convertToJSON(remark);
			if (remarkJSON.trim().length()>0)
				intent.putExtra("Remark", remarkJSON);

			String messageID=String.valueOf(System.currentTimeMillis());
			intent.putExtra("message_id",messageID);

			if (Config.getDebug())
				Log.v("IA","EndView is called: ast:"+ast+" name:"+viewName+" at time:"+InsertTime+" :"+Thread.currentThread().getName());
			ctx.sendBroadcast(intent);
		}

	}

	/**
	 * Carries one event start from sendEventThread, holding type, name and action for the later
	 * end match.
	 */
	private static class RunnableSendEvent implements Runnable{
		String trackingID;
		String type;
		String name;
		String action;

		long InsertTime;
		String ast;
		boolean isRecordLocation;
		HashMap<String,Object> remark;

		private RunnableSendEvent(String trackingID,String type,String name,String action,long InsertTime,String ast,boolean isRecordLocation,HashMap<String,Object>remark) {
			this.trackingID = trackingID;
			this.type=type;
			this.name=name;
			this.action=action;

			this.InsertTime = InsertTime;
			this.ast=ast;

			this.isRecordLocation=isRecordLocation;
			this.remark=remark;
			if (Config.getDebug())
				Log.v("IA","StartEventThread is created: ast:"+ast+" name:"+name+" type:"+type+" action:"+action+" at time:"+InsertTime);
		}

		@Override
		public void run() {
			noneMessageMethod();
		}

		/**
		 * Builds the same field set as the event-start pass of checkMessageManager, with start
		 * coordinates read when the task runs.
		 */
		private void noneMessageMethod() {
			DBHelpter dbHelper=new DBHelpter(ctx);

			HashMap<String,Object> datalist=new HashMap<String,Object>();
			long time=InsertTime;
			datalist.put("EventStartTime", time);
			datalist.put("Type", type);
			datalist.put("Action", action);
			datalist.put("Name", name);
			datalist.put("isRecordLocation", isRecordLocation);
			if (isRecordLocation){
				Location location=getLocation();
				if (location!=null){
					datalist.put("SLongitude", String.valueOf(location.getLongitude()));
					datalist.put("SLatitude", String.valueOf(location.getLatitude()));
				}
			}

			String remarkJSON="";
			if (remark!=null&&remark.size()>0)
				remarkJSON=convertToJSON(remark);
			if (remarkJSON!=null&&remarkJSON.trim().length()>0){
				datalist.put("Remark", remarkJSON);
			}

			// A null captured start time falls back to whatever AppInfo holds when the task
			// executes.
			String app_start_time=ast;
			if (app_start_time==null)
				app_start_time=AppInfo.getAppStartTime();
			datalist.put("AppStartTime", app_start_time);
			datalist.put("isUpdated",0);

			dbHelper.insertRecordToEventTableWithStartTime(trackingID, datalist);
			if (Config.getDebug()){
				Log.v("IA", "Event info stored1");
				SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
				String time1=format.format(new Date(time));
				Log.v("IA", "Event info: StartTime:"+String.valueOf(time)+"("+time1+")"
						+" type:"+type+" action:"+action+" name"+name);
			}
			dbHelper.close();
		}

		// Broadcast-based variant of noneMessageMethod
		private void MessageMethod(){
			Intent intent=new Intent();
			intent.setPackage(ctx.getPackageName());
			intent.setAction("event_insert");
			intent.putExtra("tracking_id", trackingID);
			intent.putExtra("event_type", type);
			intent.putExtra("event_name", name);
			intent.putExtra("event_action", action);

			intent.putExtra("isRecordLocation", isRecordLocation);
			intent.putExtra("time", InsertTime);
			intent.putExtra("app_start_time", ast);

			if (isRecordLocation){
				Location location=getLocation();
				if (location!=null){
					intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
					intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
				}
			}

			String remarkJSON="";
			if (remark!=null&&remark.size()>0)
				remarkJSON=convertToJSON(remark);
			if (remarkJSON.trim().length()>0)
				intent.putExtra("Remark", remarkJSON);

			String messageID=String.valueOf(System.currentTimeMillis());
			intent.putExtra("message_id",messageID);

			if (Config.getDebug())
				Log.v("IA","StartEvent is called: ast:"+ast+" name:"+name+" type:"+type+" action:"+action+" at time:"+InsertTime+" :"+Thread.currentThread().getName());
			ctx.sendBroadcast(intent);
		}

	}

	/**
	 * Carries one event end from sendEndEventThread; queued behind earlier start tasks so the
	 * start row can be found.
	 */
	private static class RunnableSendEndEvent implements Runnable{
		String trackingID;
		String type;
		String name;
		String action;

		long InsertTime;
		String ast;
		boolean isRecordLocation;
		HashMap<String,Object> remark;

		private RunnableSendEndEvent(String trackingID,String type,String name,String action,long InsertTime,String ast,boolean isRecordLocation,HashMap<String,Object>remark) {
			this.trackingID = trackingID;
			this.type=type;
			this.name=name;
			this.action=action;

			this.InsertTime = InsertTime;
			this.ast=ast;
			this.isRecordLocation=isRecordLocation;
			this.remark=remark;
			if (Config.getDebug())
				Log.v("IA","EndEventThread is created: ast:"+ast+" name:"+name+" type:"+type+" action:"+action+" at time:"+InsertTime+" :"+Thread.currentThread().getName());
		}

		@Override
		public void run() {
			noneMessageMethod();
		}

		/**
		 * The end row is found by tracking id, type, action and name, and end coordinates are
		 * stored only when a cached location exists at run time.
		 */
		private void noneMessageMethod() {
			DBHelpter dbHelper=new DBHelpter(ctx);

			HashMap<String,Object> datalist=new HashMap<String,Object>();
			long time=InsertTime;
			datalist.put("isRecordLocation", isRecordLocation);
			if (isRecordLocation){
				Location location=getLocation();
				if (location!=null){
					datalist.put("ELongitude", String.valueOf(location.getLongitude()));
					datalist.put("ELatitude", String.valueOf(location.getLatitude()));
				}
			}

			String remarkJSON="";
			if (remark!=null&&remark.size()>0)
				remarkJSON=convertToJSON(remark);
			if (remarkJSON!=null&&remarkJSON.trim().length()>0){
				datalist.put("Remark", remarkJSON);
			}

			String app_start_time=ast;
			if (app_start_time==null)
				app_start_time=AppInfo.getAppStartTime();
			datalist.put("AppStartTime", app_start_time);

			// A false result is logged only in debug mode and the task then finishes; nothing is
			// retried.
			if (!dbHelper.insertRecordToEventTableWithEndTime(trackingID, type, action, name, time, datalist)){
				if (Config.getDebug()){
					Log.v("IA", "EventEndTime > EventStartTime or Evnet not found!");
					SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
					String time1=format.format(new Date(time));
					Log.v("IA", "Event info: EndTime:"+String.valueOf(time)+"("+time1+")"
							+" type:"+type+" action:"+action+" name"+name);
				}
			}
			else{
				if (Config.getDebug()){
					Log.v("IA", "EndEvent info stored1");
					SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
					String time1=format.format(new Date(time));
					Log.v("IA", "Event info: EndTime:"+String.valueOf(time)+"("+time1+")"
							+" type:"+type+" action:"+action+" name"+name);
				}
			}
			dbHelper.close();
		}

		// Broadcast-based variant of noneMessageMethod
		private void MessageMethod(){
			Intent intent=new Intent();
			intent.setPackage(ctx.getPackageName());
			intent.setAction("event_insert_end");
			intent.putExtra("tracking_id", trackingID);
			intent.putExtra("event_type", type);
			intent.putExtra("event_name", name);
			intent.putExtra("event_action", action);

			intent.putExtra("time", InsertTime);
			intent.putExtra("app_start_time", ast);
			intent.putExtra("isRecordLocation", isRecordLocation);

			if (isRecordLocation){
				Location location=getLocation();
				if (location!=null){
					intent.putExtra("Latitude", String.valueOf(location.getLatitude()));
					intent.putExtra("Longitude", String.valueOf(location.getLongitude()));
				}
			}

			String remarkJSON="";
			if (remark!=null&&remark.size()>0)
				remarkJSON=convertToJSON(remark);
			if (remarkJSON.trim().length()>0)
				intent.putExtra("Remark", remarkJSON);

			String messageID=String.valueOf(System.currentTimeMillis());
			intent.putExtra("message_id",messageID);

			if (Config.getDebug())
				Log.v("IA","EndEvent is called: ast:"+ast+" name:"+name+" type:"+type+" action:"+action+" at time:"+InsertTime);
			ctx.sendBroadcast(intent);
		}

	}

	/**
	 * Carries the end time and app start time for the Button duration update queued by
	 * setAppEndTime.
	 */
	private static class RunnableUpdateButtonEventDuration implements Runnable{
		long InsertTime;
		String ast;

		private RunnableUpdateButtonEventDuration(long InsertTime,String ast) {
			this.InsertTime = InsertTime;
			this.ast=ast;
			if (Config.getDebug())
				Log.v("IA","UpdateButtonEventDurationThread is created: ast:"+ast+" at time:"+InsertTime);
		}

		@Override
		public void run() {
			noneMessageMethod();
		}

		/**
		 * Passes the event type "Button" with two empty strings, the captured end time and the
		 * captured app start time to DBHelpter, then closes its own helper.
		 */
		private void noneMessageMethod() {
			DBHelpter dbHelper=new DBHelpter(ctx);
			if (Config.getDebug())
				Log.v("IA","Start Update Button Event Duration1");
			dbHelper.updateButtonEventDuration("Button", "", "", InsertTime, ast);
			dbHelper.close();
		}

		// Broadcast-based variant of noneMessageMethod
		private void MessageMethod(){
			Intent intent=new Intent();
			intent.setPackage(ctx.getPackageName());
			intent.setAction("update_event_duration");
			intent.putExtra("time", InsertTime);
			intent.putExtra("app_start_time", ast);

			if (Config.getDebug())
				Log.v("IA","Start Update Button Event Duration is called: "+Thread.currentThread().getName());
			ctx.sendBroadcast(intent);
		}

	}

}
