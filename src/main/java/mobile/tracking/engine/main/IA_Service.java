package mobile.tracking.engine.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobile.tracking.engine.https.SSL;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that, on a fixed schedule, gathers un-uploaded start, view and event rows
 * from the local database. It posts them as one session JSON and marks the sent rows uploaded.
 * After its third upload pass it purges uploaded rows and stops itself.
 */
public class IA_Service extends Service {
	private final IBinder binder = new LocalBinder();
	private DBHelpter dbHelper; 
	private List<NameValuePair> params;
	private boolean serviceState = false; 
	private String apiFunctionType = null;
	private ScheduledExecutorService service; 
	private Context context;
	/**
	 * This field is static, so one receiver reference is shared by every instance of the service.
	 * onDestroy unregisters it from the application context when it is set.
	 */
	private static IA_BroadcastReceiver iaReceiver;//store a IA_Receiver instance
	/**
	 * True for the whole of a RunnableUploadData pass and cleared at its end. Both trigger paths
	 * read it so a second pass is not queued while one is running. It is static, so it is shared
	 * across service instances.
	 */
	protected static boolean upload_flag = false;
	/**
	 * Set in onCreate and cleared in onDestroy. The upload pass checks it before calling stopSelf.
	 */
	private IA_Service Service_instance;
	/**
	 * These are the form field names for the POST body: the tracking ID goes under "id" and the
	 * session JSON under "json".
	 */
	private final String PARA1 = "id";		// API Parameter 1
	private final String PARA2 = "json";	
	/**
	 * Created lazily on the first trigger. Because it has a single thread, queued upload passes
	 * never overlap.
	 */
	private ExecutorService executor = null;
	/**
	 * Counts completed upload passes since onCreate. Once it passes 2, the pass purges uploaded
	 * rows and stops the service.
	 */
	private int uploadCount = 0; 
	public class LocalBinder extends Binder {
		public IA_Service getService() {
			// Return this service instance so clients can call public methods   
			return IA_Service.this;
		}
	}
	@Override
	public IBinder onBind(Intent arg0) {
		Log.v("IA","Service onBind");
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		Service_instance = this;
		context = getApplicationContext();
		uploadCount =0; 
		RunnableCheckUpload CheckUpload = new RunnableCheckUpload();
		service = Executors.newSingleThreadScheduledExecutor();
		// The first check runs after 10 seconds, then one runs every Config.getUploadInterval()
		// seconds. With an interval of 60, checks run at 10 s, 70 s and 130 s, so at the earliest
		// the pass queued by the 130 s check is the third one and stops the service. A check is
		// skipped while a pass is still running, which delays this.
		service.scheduleAtFixedRate(CheckUpload, 10, Config.getUploadInterval(), TimeUnit.SECONDS);
		if (Config.getDebug())
			Log.v("IA","Upload Service is started");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (iaReceiver != null){
			context.unregisterReceiver(iaReceiver);
			if (Config.getDebug())
				Log.v("IA","BroadcastReceiver Service Stop");
		}
		if (service != null){
			// shutdown() cancels the periodic check, so no further passes are queued. A pass
			// already on the separate upload executor still finishes.
			service.shutdown();
			if (Config.getDebug())
				Log.v("IA","Upload Service is destroied");
		}
		// Lets a running pass finish, then ends the upload thread of this instance.
		if (executor != null)
			executor.shutdown();
		if (Service_instance!= null)
			Service_instance = null;
		
		
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/* Trigger Upload data event */
	public void uploadData(Context context){
		if(!upload_flag){
			if (executor == null)
				executor = Executors.newSingleThreadExecutor();
			try {
				// The helper is opened here because the pass reads dbHelper without opening it and
				// closes it when done. It must not be replaced while a pass is using it.
				dbHelper = new DBHelpter(context);
				RunnableUploadData UploadData = new RunnableUploadData(); 
				executor.execute(UploadData);
			} catch (Exception e) {
				if (Config.getDebug())
					Log.v("IA","Execute Upload Thread fail!!");
			}
		}else{
			if (Config.getDebug())
				Log.v("IA","Upload task is still running!!");
		}
	}
	
	
	private boolean uploadDeviceInformation(){
		Cursor cur = dbHelper.selectStartTableByUpdateState(0, true);
		RecordHelper rec_start = new RecordHelper();
		if(cur.getCount() != 0){
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				cur.getString(2);
				if(cur.getString(3) != null && cur.getString(3).compareTo("unavailable") == 0){
					dbHelper.uploadStartTable(cur.getLong(0), 1);
				}else{
					rec_start.setTrackingID(cur.getString(1));
					rec_start.setDeviceID(cur.getString(2));
					rec_start.setAppStartTime(cur.getString(3));
					rec_start.setIMEI(cur.getString(4));
					rec_start.setLanguage(cur.getString(5));
					rec_start.setDeviceBrand(cur.getString(6));
					rec_start.setDeviceModel(cur.getString(7));
					rec_start.setDeviceOS(cur.getString(8));
					rec_start.setDeviceResolution(cur.getString(9));
					rec_start.setAppID(cur.getString(10));
					rec_start.setAppEndTime(cur.getString(11));
					rec_start.setAppName(cur.getString(12));
					rec_start.setAppVer(cur.getString(13));
					rec_start.setLongitude(cur.getString(14));
					rec_start.setLatitude(cur.getString(15));
					rec_start.setNetworkType(cur.getString(16));
					rec_start.setServiceProvider(cur.getString(17));
					rec_start.setMacAddress(cur.getString(18));
					rec_start.setSSID(cur.getString(19));
					rec_start.setBSSID(cur.getString(20));
					rec_start.setLocalIP(cur.getString(21));
					rec_start.setRemoteIP(cur.getString(22));
					//upload data
					if(callAPI("addLaunch", rec_start) == false){	
						if (Config.getDebug())
							Log.v("IA","DeviceInfo Upload Failied!!!");
						return false;
					}else{
						dbHelper.uploadStartTable(cur.getLong(0), 1);
						if (Config.getDebug()){
							Log.v("IA","DeviceInfo Upload Success!!!");
							String DeviceID = "";
							String AppStartTime = "";
							String AppEndTime ="";
							if(rec_start.getDeviceID() != null){
								DeviceID = rec_start.getDeviceID();
							}
							if(rec_start.getAppStartTime()!=null){
								AppStartTime = rec_start.getAppStartTime();
							}
							if(rec_start.getAppEndTime()!=null){
								AppEndTime = rec_start.getAppEndTime();
							}
							Log.v("IA", "Device info: DeviceID" + DeviceID + " AppStartTime"+ AppStartTime +" AppEndTime:" + AppEndTime);
						}
					}
				}
				cur.moveToNext();
			}
			cur.close();
		}else{
			if (Config.getDebug())
				Log.v("IA","DeviceInfo is Empty!!!");
		}
		return true;
	}
	private void uploadViewInformation(){
		Cursor cur = dbHelper.selectViewTableByUpdateState(0, true);
		RecordHelper rec_view = new RecordHelper();
		if(cur.getCount() != 0){
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				if (isTimeValid(Long.parseLong(cur.getString(5)), Long.parseLong(cur.getString(6)))){
					String ast = cur.getString(3);
					if(ast != null && ast.compareTo("unavailable") == 0){
						dbHelper.uploadViewTable(cur.getLong(0), 1);
					}else{
						rec_view.setTrackingID(cur.getString(1));
						rec_view.setDeviceID(cur.getString(2));
						rec_view.setAppStartTime(cur.getString(3));
						rec_view.setName(cur.getString(4));
						rec_view.setViewStartTime(cur.getString(5));
						rec_view.setViewEndTime(cur.getString(6));
					
						// upload webView information
						if(callAPI("addView", rec_view) == true){
							dbHelper.uploadViewTable(cur.getLong(0), 1);
							if (Config.getDebug()){
								Log.v("IA","View Upload Success!!!");
								String StartTime = "";
								String EndTime ="";
								String name ="";
								if (rec_view.getViewStartTime()!=null){
									StartTime = rec_view.getViewStartTime();
		 						}
								if (rec_view.getViewEndTime()!=null){
									EndTime = rec_view.getViewEndTime();
								}
								if (rec_view.getName()!=null){
									name = rec_view.getName();
								}
								Log.v("IA", "Viewt info: StartTime:"+ StartTime +" EndTime:" + EndTime+" name:" + name);
							}
						}else{
							if (Config.getDebug()){
								Log.v("IA","View Upload Failied!!!");
								String StartTime = "";
								String EndTime ="";
								String name ="";
								if (rec_view.getViewStartTime()!=null){
									StartTime = rec_view.getViewStartTime();
		 						}
								if (rec_view.getViewEndTime()!=null){
									EndTime = rec_view.getViewEndTime();
								}
								if (rec_view.getName()!=null){
									name = rec_view.getName();
								}
								Log.v("IA", "Viewt info: StartTime:"+ StartTime +" EndTime:" + EndTime+" name:" + name);
							}
						}
					}
				}
				cur.moveToNext();
			}
		}else{
			if (Config.getDebug())
				Log.v("IA","View Data is Empty!!!");
			serviceState = true;
		}
		cur.close();
		
	}
	/**
	 * Equal times are valid, and only an end before the start is rejected. For example, st=1000
	 * with et=1000 passes, while st=1000 with et=999 fails.
	 */
	private boolean isTimeValid(long st, long et){
		if(et < st)
			return false;
		return true;
	}
	private void uploadEventInformation(){
		Cursor cur = dbHelper.selectEventTableByUpdateState(0, true);
		RecordHelper rec_event = new RecordHelper();
		if(cur.getCount() != 0 ){
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				//check valid state
				if (isTimeValid(Long.parseLong(cur.getString(7)), Long.parseLong(cur.getString(8)))&& cur.getInt(10) == 1){
					//check start time
					String ast = cur.getString(3);
					if(ast != null && ast.compareTo("unavailable") == 0){
						dbHelper.uploadEventTable(cur.getLong(0), 1);
					}else{
						rec_event.setTrackingID(cur.getString(1));
						rec_event.setDeviceID(cur.getString(2));
						rec_event.setAppStartTime(cur.getString(3));
						rec_event.setType(cur.getString(4));
						rec_event.setAction(cur.getString(5));
						rec_event.setName(cur.getString(6));
						rec_event.setEventStartTime(cur.getString(7));
						rec_event.setEventEndTime(cur.getString(8));
						rec_event.setEventDuration(cur.getString(9));
						if (Config.getDebug())
							Log.v("STA","Upload Event:" + cur.getLong(0));
						// upload event information
						if(callAPI("addEvent", rec_event)== true){
							//mark record as uploaded when upload data successfully
							dbHelper.uploadEventTable(cur.getLong(0), 1);
							if (Config.getDebug()){
								Log.v("IA","Event Upload Success!!!");
								String StartTime = "";
								String EndTime ="";
								String Duration ="";
								String type ="";
								String action ="";
								String name ="";
								if (rec_event.getEventStartTime()!=null){
									StartTime = rec_event.getEventStartTime();
		 						}
								if (rec_event.getEventEndTime()!=null){
									EndTime = rec_event.getEventEndTime();
								}
								if (rec_event.getEventDuration()!=null){
									Duration = rec_event.getEventDuration();
								}
								if (rec_event.getName()!=null){
									name = rec_event.getName();
								}
								if (rec_event.getType()!=null){
									type = rec_event.getType();
								}
								if (rec_event.getAction()!=null){
									action = rec_event.getAction();
								}
								Log.v("IA", "Event info: StartTime:"+ StartTime +" EndTime:" + EndTime+" Duration" + Duration +  " type:" + type+" action:" + action+" name:" + name);
							}
						}else{
							if (Config.getDebug()){
								Log.v("IA","Event Upload Failied!!!");
								String StartTime = "";
								String EndTime ="";
								String Duration ="";
								String type ="";
								String action ="";
								String name ="";
								if (rec_event.getEventStartTime()!=null){
									StartTime = rec_event.getEventStartTime();
		 						}
								if (rec_event.getEventEndTime()!=null){
									EndTime = rec_event.getEventEndTime();
								}
								if (rec_event.getEventDuration()!=null){
									Duration = rec_event.getEventDuration();
								}
								if (rec_event.getName()!=null){
									name = rec_event.getName();
								}
								if (rec_event.getType()!=null){
									type = rec_event.getType();
								}
								if (rec_event.getAction()!=null){
									action = rec_event.getAction();
								}
								Log.v("IA", "Event info: StartTime:"+ StartTime +" EndTime:" + EndTime+" Duration" + Duration +  " type:" + type+" action:" + action+" name:" + name);
							}
						}
					}
				}
				cur.moveToNext();
			}
		}else{
			if (Config.getDebug())
				Log.v("IA","Event Data is Empty!!!");
			serviceState = true;
		}
		cur.close();
	}
	/**
	 * Posts the session JSON as a UTF-8 form body to Config.API_URL_https, using a client from
	 * SSL.createMyHttpClient(). Returns true only for HTTP 200 with a trimmed body of MSG_RECEIVED
	 * or MSG_REPEATED. Any other status, body or exception returns false. It is synchronized
	 * because it replaces the shared params field.
	 */
	private synchronized boolean callAPIwithHttps(String data, String tracking_id){
		params = new ArrayList<NameValuePair>();
		String json = data;
		params.add(new BasicNameValuePair(PARA1, tracking_id));
		params.add(new BasicNameValuePair(PARA2, json));
		String uriAPI = Config.API_URL_https;
		if (Config.getDebug())
			Log.v("IA", "IP: " + uriAPI);
		HttpPost httpRequest = new HttpPost(uriAPI);
		// This local variable shadows the serviceState field, and the field is not changed here.
		boolean serviceState;
		try{
			HttpClient client = SSL.createMyHttpClient();
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = client.execute(httpRequest);
			if (Config.getDebug())
				Log.v("STA", "StatusCode:" +httpResponse.getStatusLine().getStatusCode());	
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String strResult = EntityUtils.toString(httpResponse.getEntity()).trim();
				if (Config.getDebug())
					Log.v("STA", "Response: " + strResult);
				if(strResult.equals("MSG_RECEIVED")){
					if (Config.getDebug())
						Log.v("STA","Session Info Uploaded !!!");
					serviceState = true;
				}else if(strResult.equals("MSG_REPEATED")){
					if (Config.getDebug())
						Log.v("STA","Session Info Skip !!!");
					serviceState = true;
				}else if(strResult.equals("MSG_ID_NOT_EXIST")){
					serviceState = false;
					if (Config.getDebug())
						Log.v("STA","Session Info Error Response: ID Error");
				}else if (strResult.equals("MSG_FORMAT_ERROR")){
					serviceState = false;
					if (Config.getDebug())
						Log.v("STA","Session Info Error Response: Format Error");
				}else{
					serviceState = false;
				}
			}else{
				serviceState = false;
				if (Config.getDebug())
					Log.v("STA","Session Info Error Response: " + httpResponse.getStatusLine().toString());
			}
		}catch(ClientProtocolException e){
			serviceState = false;
			Log.v("STA","Session Info Error: ClientProtocolException");
			e.printStackTrace();
		}catch(IOException e){
			serviceState = false;
			Log.v("STA","Session Info Error: IOException");
			e.printStackTrace();
		}catch(Exception e){
			serviceState = false;
			Log.v("STA","Session Info Error: Exception");
			e.printStackTrace();
		}
		return serviceState;
	}
	private synchronized boolean callAPIwithHttp(String data, String tracking_id){
		params = new ArrayList<NameValuePair>();
		String json = data;
		params.add(new BasicNameValuePair(PARA1, tracking_id));
		params.add(new BasicNameValuePair(PARA2, json));
		String uriAPI = Config.API_URL;
		if (Config.getDebug())
			Log.v("IA", "IP: " + uriAPI);
		HttpPost httpRequest = new HttpPost(uriAPI);
		boolean serviceState;
		try{
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (Config.getDebug())
				Log.v("STA", "StatusCode:" +httpResponse.getStatusLine().getStatusCode());	
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String strResult = EntityUtils.toString(httpResponse.getEntity()).trim();
				if (Config.getDebug())
					Log.v("STA", "Response: " + strResult);
				if(strResult.equals("MSG_RECEIVED")){
					if (Config.getDebug())
						Log.v("STA","Session Info Uploaded !!!");
					serviceState = true;
				}else if(strResult.equals("MSG_REPEATED")){
					if (Config.getDebug())
						Log.v("STA","Session Info Skip !!!");
					serviceState = true;
				}else if(strResult.equals("MSG_ID_NOT_EXIST")){
					serviceState = false;
					if (Config.getDebug())
						Log.v("STA","Session Info Error Response: ID Error");
				}else if (strResult.equals("MSG_FORMAT_ERROR")){
					serviceState = false;
					if (Config.getDebug())
						Log.v("STA","Session Info Error Response: Format Error");
				}else{
					serviceState = false;
				}
			}else{
				serviceState = false;
				if (Config.getDebug())
					Log.v("STA","Session Info Error Response: " + httpResponse.getStatusLine().toString());
			}
		}catch(ClientProtocolException e){
			serviceState = false;
			Log.v("STA","Session Info Error: ClientProtocolException");
			e.printStackTrace();
		}catch(IOException e){
			serviceState = false;
			Log.v("STA","Session Info Error: IOException");
			e.printStackTrace();
		}catch(Exception e){
			serviceState = false;
			Log.v("STA","Session Info Error: Exception");
			e.printStackTrace();
		}
		return serviceState;
	}
	private synchronized boolean callAPI(String funcname, RecordHelper data){
		apiFunctionType = funcname;
		params = new ArrayList<NameValuePair>();
		String json = "";
		//parse json according to function name
		if(apiFunctionType.equals("addLaunch")){
			json = getStartTableRecordJSON(data);
		}
		else if(apiFunctionType.equals("addView")){
			json = getViewTableRecordJSON(data);
			Log.v("DB","json view: " + json);
		}
		else if(apiFunctionType.equals("addEvent")){
			json = getEventTableRecordJSON(data);
		}
		else if(apiFunctionType.equals("addTest")){
			params.add(new BasicNameValuePair("func", "IDEAS"));
			params.add(new BasicNameValuePair("json", "{\"id\":\"9774d56d682e549c\",\"action\":\"watching\",\"time\":\"1398741537826\"}"));
		}
		params.add(new BasicNameValuePair(PARA1, data.getTrackingID()));
		params.add(new BasicNameValuePair(PARA2, json));
		String uriAPI = Config.API_URL;
		String apiFunc = "";
		if(apiFunctionType.equals("addLaunch")){
			apiFunc = "DeviceInfo";
			uriAPI = uriAPI+ "DeviceInfo";
			if (Config.getDebug())
				Log.v("IA","API Func: DeviceInfo");
		}
		else if(apiFunctionType.equals("addView")){
			apiFunc = "ViewInfo";
			uriAPI = uriAPI+"ViewInfo";
			if (Config.getDebug())
				Log.v("IA","API Func: ViewInfo");		
		}

		else if(apiFunctionType.equals("addEvent")){
			apiFunc = "EventInfo";
			uriAPI = uriAPI+ "EventInfo";
			if (Config.getDebug())
				Log.v("IA","API Func: EventInfo");	
		}
		else if(apiFunctionType.equals("addTest")){
			uriAPI = uriAPI + "HappyYellow";
		}
		HttpPost httpRequest = new HttpPost(uriAPI);
		boolean serviceState;
		try{
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (Config.getDebug())
				Log.v("STA", "StatusCode:" +httpResponse.getStatusLine().getStatusCode());	
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String strResult = EntityUtils.toString(httpResponse.getEntity()).trim();
				if (Config.getDebug())
					Log.v("STA", "Response: " + strResult);
				if(strResult.equals("MSG_RECEIVED")){
					if (Config.getDebug())
						Log.v("STA",apiFunc +" Uploaded !!!");
					serviceState = true;
				}else if(strResult.equals("MSG_REPEATED")){
					if (Config.getDebug())
						Log.v("STA",apiFunc+" Skip !!!");
					serviceState = true;
				}else if(strResult.equals("MSG_ID_NOT_EXIST")){
					serviceState = false;
					if (Config.getDebug())
						Log.v("STA",apiFunc+" Error Response: ID Error");
				}else if (strResult.equals("MSG_FORMAT_ERROR")){
					serviceState = false;
					if (Config.getDebug())
						Log.v("STA",apiFunc+" Error Response: Format Error");
				}else{
					serviceState = false;
				}
			}else{
				serviceState = false;
				if (Config.getDebug())
					Log.v("STA",apiFunc+" Error Response: " + httpResponse.getStatusLine().toString());
			}
		}catch(ClientProtocolException e){
			serviceState = false;
			Log.v("STA",apiFunc+" Error: ClientProtocolException");
			e.printStackTrace();
		}catch(IOException e){
			serviceState = false;
			Log.v("STA",apiFunc+" Error: IOException");
			e.printStackTrace();
		}catch(Exception e){
			serviceState = false;
			Log.v("STA",apiFunc+" Error: Exception");
			e.printStackTrace();
		}
		return serviceState;
	}
	/**
	 * Builds one payload of the form {"session":[...]}, with one object per distinct AppStartTime.
	 * Each object holds "did", "ast" and whichever of "dev", "event" and "view" have rows for that
	 * start time. The ID lists are filled as a side effect with the _id of every row placed in the
	 * payload, so the caller can mark those rows after a successful post. Returns "" when no table
	 * yields a row.
	 */
	private String getSessionRecordJSON(ArrayList<Integer> StartTableId, ArrayList<Integer> ViewTableId, ArrayList<Integer> EventTableId){
		String JSONresults = "";
		JSONObject uploadJSON = new JSONObject();
		JSONArray sessionArray = new JSONArray();
		HashMap<String, JSONObject> uploadDataJSON = new HashMap<String, JSONObject>();
		// The call order only decides which step creates a session object. Whichever step meets an
		// ast first adds "did" and "ast", and later steps add their own key to that object.
		getStartTableJSONData(StartTableId, uploadDataJSON);
		getEventTableJSONData(EventTableId,uploadDataJSON);
		getViewTableJSONData(ViewTableId,uploadDataJSON);
		if(uploadDataJSON.size() > 0){
			// HashMap iteration order is unspecified, so the order of sessions in the array can
			// differ between runs.
			Iterator<Map.Entry<String, JSONObject>> iter = uploadDataJSON.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, JSONObject> entry = iter.next();
				sessionArray.put(entry.getValue());
			}
			try {
				uploadJSON.put("session", sessionArray);
				JSONresults = uploadJSON.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return JSONresults;	
	}
	/**
	 * Groups un-uploaded start rows by AppStartTime and merges each group into uploadDataJSON
	 * under "dev". Rows whose start time is "unavailable" are marked uploaded (state 1) on the
	 * spot and never sent. Returns null when the query yields no rows.
	 */
	private HashMap<String, JSONArray> getStartTableJSONData(ArrayList<Integer> StartTableId, HashMap<String, JSONObject> uploadDataJSON ){
		Cursor cur = dbHelper.selectStartTableByUpdateState(0, false);

		if(cur.getCount() != 0){
			HashMap<String, JSONArray> datalist = new HashMap<String, JSONArray>();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				cur.getString(2);
				// The "unavailable" test and the _id used for marking read columns 3 and 0 by
				// position, so the query must keep those columns in those places.
				if(cur.getString(3) != null && cur.getString(3).compareTo("unavailable") == 0){
					dbHelper.uploadStartTable(cur.getLong(0), 1);
				}else{
					JSONObject templist = new JSONObject();
					String ast = cur.getString(cur.getColumnIndex("AppStartTime"));		
					StartTableId.add(cur.getInt(cur.getColumnIndex("_id")));
					// fill templist for each record
					try {
						templist.put("et", cur.getString(cur.getColumnIndex("AppEndTime")));
						templist.put("slo", cur.getString(cur.getColumnIndex("SLongitude")));
						templist.put("sla", cur.getString(cur.getColumnIndex("SLatitude")));
						templist.put("elo", cur.getString(cur.getColumnIndex("ELongitude")));
						templist.put("ela", cur.getString(cur.getColumnIndex("ELatitude")));
						JSONObject di = new JSONObject();
						di.put("i", cur.getString(cur.getColumnIndex("IMEI")));
						di.put("l", cur.getString(cur.getColumnIndex("Language")));
						di.put("b", cur.getString(cur.getColumnIndex("DeviceBrand")));
						di.put("m", cur.getString(cur.getColumnIndex("DeviceModel")));
						di.put("o", cur.getString(cur.getColumnIndex("DeviceOS")));
						di.put("v", cur.getString(cur.getColumnIndex("DeviceOSVersion")));
						di.put("r", cur.getString(cur.getColumnIndex("DeviceResolution")));
						templist.put("di", di);
						JSONObject ai = new JSONObject();
						ai.put("id", cur.getString(cur.getColumnIndex("AppID")));
						ai.put("n", cur.getString(cur.getColumnIndex("AppName")));
						ai.put("v", cur.getString(cur.getColumnIndex("AppVer")));
						templist.put("ai", ai);
						JSONObject ni = new JSONObject();
						ni.put("t", cur.getString(cur.getColumnIndex("NetworkType")));
						ni.put("p", cur.getString(cur.getColumnIndex("ServiceProvider")));
						ni.put("c", cur.getString(cur.getColumnIndex("Country")));
						ni.put("m", cur.getString(cur.getColumnIndex("MacAddress")));
						ni.put("s", cur.getString(cur.getColumnIndex("SSID")));
						ni.put("b", cur.getString(cur.getColumnIndex("BSSID")));
						ni.put("r", cur.getString(cur.getColumnIndex("RemoteIP")));
						ni.put("i", cur.getString(cur.getColumnIndex("LocalIP")));
						templist.put("ni", ni);
						// put data of this session
						if(datalist.containsKey(ast))
						{
							datalist.get(ast).put(templist);
						}
						else
						{
							JSONArray jsonArray = new JSONArray();
							jsonArray.put(templist);
							datalist.put(ast, jsonArray);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				cur.moveToNext();
			}
			
			if(datalist.size()>0){
				Iterator<Map.Entry<String, JSONArray>> iter = datalist.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, JSONArray> entry = (Map.Entry<String, JSONArray>)iter.next();
					String ast =  (String)entry.getKey();
					try{
						// An existing session object for this ast gains a "dev" key. Otherwise a
						// new one is created holding the device ID and ast.
						if (uploadDataJSON.containsKey(ast)){
							uploadDataJSON.get(ast).put("dev",entry.getValue());
						}else{
							JSONObject json = new JSONObject();
							json.put("did", DeviceInfo.getDeviceID());
							json.put("ast", ast);
							json.put("dev",entry.getValue());
							uploadDataJSON.put(ast, json);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
			cur.close();
			return datalist;
		}else{
			if (Config.getDebug())
				Log.v("IA","DeviceInfo is Empty!!!");
			cur.close();
			return null;
		}	
	}
	/**
	 * Works like getStartTableJSONData for events, under the key "event". Only rows with
	 * isComplete == 1 and an end time not before the start time are taken. Other rows stay in
	 * state 0 and are not listed. EventStartTime and EventEndTime must parse as longs, or
	 * Long.parseLong throws.
	 */
	private HashMap<String, JSONArray> getEventTableJSONData(ArrayList<Integer> EventTableId, HashMap<String, JSONObject> uploadDataJSON){
		Cursor cur = dbHelper.selectEventTableByUpdateState(0, false);
		if(cur.getCount() != 0 ){
			HashMap<String, JSONArray> datalist = new HashMap<String, JSONArray>();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				long st = Long.parseLong(cur.getString(cur.getColumnIndex("EventStartTime")));
				long et = Long.parseLong(cur.getString(cur.getColumnIndex("EventEndTime")));
				//check valid state
				if (isTimeValid(st, et )&& cur.getInt(cur.getColumnIndex("isComplete")) == 1){
					String ast = cur.getString(cur.getColumnIndex("AppStartTime"));
					//check start time
					if(ast != null && ast.compareTo("unavailable") == 0){
						dbHelper.uploadEventTable(cur.getLong(0), 1);
					}else{
						JSONObject templist = new JSONObject();
						ast = cur.getString(cur.getColumnIndex("AppStartTime"));
						// fill templist for each record; the row is counted as sent only once it
						// is in the payload
						try {
							templist.put("n", cur.getString(cur.getColumnIndex("Name")));
							templist.put("t", cur.getString(cur.getColumnIndex("Type")));
							templist.put("a", cur.getString(cur.getColumnIndex("Action")));
							templist.put("st", cur.getString(cur.getColumnIndex("EventStartTime")));
							templist.put("et", cur.getString(cur.getColumnIndex("EventEndTime")));
							templist.put("slo", cur.getString(cur.getColumnIndex("SLongitude")));
							templist.put("sla", cur.getString(cur.getColumnIndex("SLatitude")));
							templist.put("elo", cur.getString(cur.getColumnIndex("ELongitude")));
							templist.put("ela", cur.getString(cur.getColumnIndex("ELatitude")));
							// A non-empty Remark must be the text of a JSON object and is embedded
							// as a nested object under "rs". A null or empty Remark adds no "rs"
							// key.
							String rs = cur.getString(cur.getColumnIndex("Remark"));
							if(rs != null){
								if(rs.length() > 0){
									JSONObject temprs =  new JSONObject(rs);
									templist.put("rs", temprs);
								}
							}
							//put event data into collection matched with the task's start time, ast
							if(datalist.containsKey(ast))
							{
								datalist.get(ast).put(templist);
							}
							else
							{
								JSONArray jsonArray = new JSONArray();
								jsonArray.put(templist);
								datalist.put(ast, jsonArray);
							}
							EventTableId.add(cur.getInt(cur.getColumnIndex("_id")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				cur.moveToNext();
			}
			if(datalist.size()>0){
				Iterator<Map.Entry<String, JSONArray>> iter = datalist.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, JSONArray> entry = (Map.Entry<String, JSONArray>)iter.next();
					String ast =  (String)entry.getKey();
					try{
						if (uploadDataJSON.containsKey(ast)){
							uploadDataJSON.get(ast).put("event",entry.getValue());
						}else{
							JSONObject json = new JSONObject();
							json.put("did", DeviceInfo.getDeviceID());
							json.put("ast", ast);
							json.put("event",entry.getValue());
							uploadDataJSON.put(ast, json);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
			cur.close();
			return datalist;
		}	else{
			if (Config.getDebug())
				Log.v("IA","Event Data is Empty!!!");
			cur.close();
			return null;
		}
		
	}
	/**
	 * Same as the event version for views, under the key "view", with no isComplete test.
	 */
	private HashMap<String, JSONArray> getViewTableJSONData(ArrayList<Integer> ViewTableId, HashMap<String, JSONObject> uploadDataJSON){
		Cursor cur = dbHelper.selectViewTableByUpdateState(0, false);
		if(cur.getCount() != 0){
			HashMap<String, JSONArray> datalist = new HashMap<String, JSONArray>();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				//check valid state
				long st = Long.parseLong(cur.getString(cur.getColumnIndex("ViewStartTime")));
				long et = Long.parseLong(cur.getString(cur.getColumnIndex("ViewEndTime")));
				if (isTimeValid(st,et)){
					String ast = cur.getString(cur.getColumnIndex("AppStartTime"));
					if(ast != null && ast.compareTo("unavailable") == 0){
						dbHelper.uploadViewTable(cur.getLong(0), 1);
					}else{
						JSONObject templist = new JSONObject();
						ast = cur.getString(cur.getColumnIndex("AppStartTime"));
						// fill templist for each record; the row is counted as sent only once it
						// is in the payload
						try {
							templist.put("n", cur.getString(cur.getColumnIndex("Name")));
							templist.put("st", cur.getString(cur.getColumnIndex("ViewStartTime")));
							templist.put("et", cur.getString(cur.getColumnIndex("ViewEndTime")));
							templist.put("slo", cur.getString(cur.getColumnIndex("SLongitude")));
							templist.put("sla", cur.getString(cur.getColumnIndex("SLatitude")));
							templist.put("elo", cur.getString(cur.getColumnIndex("ELongitude")));
							templist.put("ela", cur.getString(cur.getColumnIndex("ELatitude")));
							String rs = cur.getString(cur.getColumnIndex("Remark"));
							if(rs != null){
								if(rs.length() > 0){
									JSONObject temprs =  new JSONObject(rs);
									templist.put("rs", temprs);
								}
							}
							//put view data into collection matched with the task's start time, ast
							if(datalist.containsKey(ast))
							{
								datalist.get(ast).put(templist);
							}
							else
							{
								JSONArray jsonArray = new JSONArray();
								jsonArray.put(templist);
								datalist.put(ast, jsonArray);
							}
							ViewTableId.add(cur.getInt(cur.getColumnIndex("_id")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			cur.moveToNext();
			}
			if(datalist.size()>0){
				Iterator<Map.Entry<String, JSONArray>> iter = datalist.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, JSONArray> entry = (Map.Entry<String, JSONArray>)iter.next();
					String ast =  (String)entry.getKey();
					try{
						if (uploadDataJSON.containsKey(ast)){
							uploadDataJSON.get(ast).put("view",entry.getValue());
						}else{
							JSONObject json = new JSONObject();
							json.put("did", DeviceInfo.getDeviceID());
							json.put("ast", ast);
							json.put("view",entry.getValue());
							uploadDataJSON.put(ast, json);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}cur.close();
			return datalist;
		}else{
			if (Config.getDebug())
				Log.v("IA","View Data is Empty!!!");
			cur.close();
			return null;
		}
	}
	private ArrayList<HashMap<String, Object>> getStartTableData(){
		Cursor cur = dbHelper.selectStartTableByUpdateState(0, true);
		if(cur.getCount() != 0){
			ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				cur.getString(2);
				if(cur.getString(3) != null && cur.getString(3).compareTo("unavailable") == 0){
					dbHelper.uploadStartTable(cur.getLong(0), 1);
				}else{
					HashMap<String, Object> templist = new HashMap<String, Object>();
					templist.put("_id", cur.getInt(cur.getColumnIndex("_id")));
					templist.put("TrackingID", cur.getString(cur.getColumnIndex("TrackingID")));
					templist.put("DeviceID", cur.getString(cur.getColumnIndex("DeviceID")));
					templist.put("AppStartTime", cur.getString(cur.getColumnIndex("AppStartTime")));
					templist.put("IMEI", cur.getString(cur.getColumnIndex("IMEI")));
					templist.put("Language", cur.getString(cur.getColumnIndex("Language")));
					templist.put("DeviceBrand", cur.getString(cur.getColumnIndex("DeviceBrand")));
					templist.put("DeviceModel", cur.getString(cur.getColumnIndex("DeviceModel")));
					templist.put("DeviceOS", cur.getString(cur.getColumnIndex("DeviceOS")));
					templist.put("DeviceResolution", cur.getString(cur.getColumnIndex("DeviceResolution")));
					templist.put("AppID", cur.getString(cur.getColumnIndex("AppID")));
					templist.put("AppEndTime", cur.getString(cur.getColumnIndex("AppEndTime")));
					templist.put("AppName", cur.getString(cur.getColumnIndex("AppName")));
					templist.put("AppVer", cur.getString(cur.getColumnIndex("AppVer")));
					templist.put("SLatitude", cur.getString(cur.getColumnIndex("SLatitude")));
					templist.put("SLongitude", cur.getString(cur.getColumnIndex("SLongitude")));
					templist.put("ELatitude", cur.getString(cur.getColumnIndex("ELatitude")));
					templist.put("ELongitude", cur.getString(cur.getColumnIndex("ELongitude")));
					templist.put("NetworkType", cur.getString(cur.getColumnIndex("NetworkType")));
					templist.put("ServiceProvider", cur.getString(cur.getColumnIndex("ServiceProvider")));
					templist.put("MacAddress", cur.getString(cur.getColumnIndex("MacAddress")));
					templist.put("SSID", cur.getString(cur.getColumnIndex("SSID")));
					templist.put("BSSID", cur.getString(cur.getColumnIndex("BSSID")));
					templist.put("LocalIP", cur.getString(cur.getColumnIndex("LocalIP")));
					templist.put("RemoteIP", cur.getString(cur.getColumnIndex("RemoteIP")));
					datalist.add(templist);	
				}
				cur.moveToNext();
			}
			cur.close();
			return datalist;
		}else{
			if (Config.getDebug())
				Log.v("IA","DeviceInfo is Empty!!!");
			cur.close();
			return null;
		}	
	}
	private ArrayList<HashMap<String, Object>> getEventTableData(String ast){
		Cursor cur = dbHelper.selectEventTableByUpdateStateAndAst(0, true, ast);
		if(cur.getCount() != 0 ){
			ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				long st = Long.parseLong(cur.getString(cur.getColumnIndex("EventStartTime")));
				long et = Long.parseLong(cur.getString(cur.getColumnIndex("EventEndTime")));
				//check valid state
				if (isTimeValid(st, et)&& cur.getInt(cur.getColumnIndex("isComplete")) == 1){
					String AppStartTime = cur.getString(cur.getColumnIndex("AppStartTime"));
					//check start time
					if(AppStartTime != null && AppStartTime.compareTo("unavailable") == 0){
						dbHelper.uploadEventTable(cur.getLong(0), 1);
					}else{
						HashMap<String, Object> templist = new HashMap<String, Object>();
						templist.put("_id", cur.getInt(cur.getColumnIndex("_id")));
						templist.put("TrackingID", cur.getString(cur.getColumnIndex("TrackingID")));
						templist.put("DeviceID", cur.getString(cur.getColumnIndex("DeviceID")));
						templist.put("AppStartTime", cur.getString(cur.getColumnIndex("AppStartTime")));
						templist.put("Type", cur.getString(cur.getColumnIndex("Type")));
						templist.put("Action", cur.getString(cur.getColumnIndex("Action")));
						templist.put("Name", cur.getString(cur.getColumnIndex("Name")));
						templist.put("EventStartTime", cur.getString(cur.getColumnIndex("EventStartTime")));
						templist.put("EventEndTime", cur.getString(cur.getColumnIndex("EventEndTime")));
						templist.put("SLatitude", cur.getString(cur.getColumnIndex("SLatitude")));
						templist.put("SLongitude", cur.getString(cur.getColumnIndex("SLongitude")));
						templist.put("ELatitude", cur.getString(cur.getColumnIndex("ELatitude")));
						templist.put("ELongitude", cur.getString(cur.getColumnIndex("ELongitude")));
						templist.put("Remark", cur.getString(cur.getColumnIndex("Remark")));
						templist.put("Duration", cur.getString(cur.getColumnIndex("Duration")));
						datalist.add(templist);	
					}
				}
				cur.moveToNext();
			}
			cur.close();
			return datalist;
		}	else{
			if (Config.getDebug())
				Log.v("IA","Event Data is Empty!!!");
			cur.close();
			return null;
		}
		
	}
	private ArrayList<HashMap<String, Object>> getViewTableData(String ast){
		Cursor cur = dbHelper.selectViewTableByUpdateStateAndAst(0, true, ast);
		if(cur.getCount() != 0){
			ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				//check valid state
				long st = Long.parseLong(cur.getString(cur.getColumnIndex("ViewStartTime")));
				long et = Long.parseLong(cur.getString(cur.getColumnIndex("ViewEndTime")));
				if (isTimeValid(st, et)){
					// check time
					String AppStartTime = cur.getString(cur.getColumnIndex("AppStartTime"));
					if(AppStartTime != null && AppStartTime.compareTo("unavailable") == 0){
						dbHelper.uploadViewTable(cur.getLong(0), 1);
					}else{
						HashMap<String, Object> templist = new HashMap<String, Object>();
						templist.put("_id", cur.getInt(cur.getColumnIndex("_id")));
						templist.put("TrackingID", cur.getString(cur.getColumnIndex("TrackingID")));
						templist.put("DeviceID", cur.getString(cur.getColumnIndex("DeviceID")));
						templist.put("AppStartTime", cur.getString(cur.getColumnIndex("AppStartTime")));
						templist.put("Name", cur.getString(cur.getColumnIndex("Name")));
						templist.put("ViewStartTime", cur.getString(cur.getColumnIndex("ViewStartTime")));
						templist.put("ViewEndTime", cur.getString(cur.getColumnIndex("ViewEndTime")));
						templist.put("SLatitude", cur.getString(cur.getColumnIndex("SLatitude")));
						templist.put("SLongitude", cur.getString(cur.getColumnIndex("SLongitude")));
						templist.put("ELatitude", cur.getString(cur.getColumnIndex("ELatitude")));
						templist.put("ELongitude", cur.getString(cur.getColumnIndex("ELongitude")));
						templist.put("Remark", cur.getString(cur.getColumnIndex("Remark")));
						datalist.add(templist);
					}
				}
				cur.moveToNext();
			}
			cur.close();
			return datalist;
		}else{
			if (Config.getDebug())
				Log.v("IA","View Data is Empty!!!");
			cur.close();
			return null;
		}
	}

	private String getStartTableRecordJSON(RecordHelper rec){
		StringBuilder sb = new StringBuilder();
		sb.append("{\"").append("tid").append("\"").append(":");
		sb.append("\"").append(rec.getTrackingID()).append("\"").append(",");
		sb.append("\"").append("did").append("\"").append(":");
		sb.append("\"").append(rec.getDeviceID()).append("\"").append(",");
		sb.append("\"").append("ast").append("\"").append(":");
		sb.append("").append(rec.getAppStartTime()).append("").append(",");
		sb.append("\"").append("di.i").append("\"").append(":");
		sb.append("\"").append(rec.getIMEI()).append("\"").append(",");
		sb.append("\"").append("di.l").append("\"").append(":");
		sb.append("\"").append(rec.getLanguage()).append("\"").append(",");
		sb.append("\"").append("di.b").append("\"").append(":");
		sb.append("\"").append(rec.getDeviceBrand()).append("\"").append(",");
		sb.append("\"").append("di.m").append("\"").append(":");
		sb.append("\"").append(rec.getDeviceModel()).append("\"").append(",");
		sb.append("\"").append("di.o").append("\"").append(":");
		sb.append("\"").append(rec.getDeviceOS()).append("\"").append(",");
		sb.append("\"").append("di.r").append("\"").append(":");
		sb.append("\"").append(rec.getDeviceResolution()).append("\"").append(",");
		sb.append("\"").append("ai.id").append("\"").append(":");
		sb.append("\"").append(rec.getAppID()).append("\"").append(",");
		sb.append("\"").append("ai.et").append("\"").append(":");
		if(rec.getAppEndTime().equals("unavailable"))
			sb.append("\"").append(rec.getAppEndTime()).append("\"").append(",");
		else
			sb.append("").append(rec.getAppEndTime()).append("").append(",");
		sb.append("\"").append("ai.n").append("\"").append(":");
		sb.append("\"").append(rec.getAppName()).append("\"").append(",");
		sb.append("\"").append("ai.v").append("\"").append(":");
		sb.append("\"").append(rec.getAppVer()).append("\"").append(",");
		sb.append("\"").append("ai.lo").append("\"").append(":");
		sb.append("\"").append(rec.getLongitude()).append("\"").append(",");
		sb.append("\"").append("ai.la").append("\"").append(":");
		sb.append("\"").append(rec.getLatitude()).append("\"").append(",");
		sb.append("\"").append("ni.t").append("\"").append(":");
		sb.append("\"").append(rec.getNetworkType()).append("\"").append(",");
		sb.append("\"").append("ni.p").append("\"").append(":");
		sb.append("\"").append(rec.getServiceProvider()).append("\"").append(",");
		sb.append("\"").append("ni.m").append("\"").append(":");
		sb.append("\"").append(rec.getMacAddress()).append("\"").append(",");
		sb.append("\"").append("ni.s").append("\"").append(":");
		sb.append("\"").append(rec.getSSID()).append("\"").append(",");
		sb.append("\"").append("ni.b").append("\"").append(":");
		sb.append("\"").append(rec.getBSSID()).append("\"").append(",");
		sb.append("\"").append("ni.r").append("\"").append(":");
		sb.append("\"").append(rec.getRemoteIP()).append("\"").append(",");
		sb.append("\"").append("ni.i").append("\"").append(":");
		sb.append("\"").append(rec.getLocalIP()).append("\"").append("}");
		return sb.toString();
	}
	private String getViewTableRecordJSON(RecordHelper rec){
		StringBuilder sb = new StringBuilder();
		sb.append("{\"").append("tid").append("\"").append(":");
		sb.append("\"").append(rec.getTrackingID()).append("\"").append(",");
		sb.append("\"").append("did").append("\"").append(":");
		sb.append("\"").append(rec.getDeviceID()).append("\"").append(",");
		sb.append("\"").append("ast").append("\"").append(":");
		sb.append("").append(rec.getAppStartTime()).append("").append(",");
		sb.append("\"").append("vi.n").append("\"").append(":");
		if(rec.getName().contains("{"))
			sb.append("").append(rec.getName()).append("").append(",");
		else
			sb.append("\"").append(rec.getName()).append("\"").append(",");
		sb.append("\"").append("vi.st").append("\"").append(":");
		sb.append("").append(rec.getViewStartTime()).append("").append(",");
		sb.append("\"").append("vi.et").append("\"").append(":");
		sb.append("").append(rec.getViewEndTime()).append("").append("}");
		return sb.toString();
	}
	private String getEventTableRecordJSON(RecordHelper rec){
		StringBuilder sb = new StringBuilder();
		sb.append("{\"").append("tid").append("\"").append(":");
		sb.append("\"").append(rec.getTrackingID()).append("\"").append(",");
		sb.append("\"").append("did").append("\"").append(":");
		sb.append("\"").append(rec.getDeviceID()).append("\"").append(",");
		sb.append("\"").append("ast").append("\"").append(":");
		sb.append("").append(rec.getAppStartTime()).append("").append(",");
		sb.append("\"").append("ei.t").append("\"").append(":");
		sb.append("\"").append(rec.getType()).append("\"").append(",");
		sb.append("\"").append("ei.a").append("\"").append(":");
		sb.append("\"").append(rec.getAction()).append("\"").append(",");
		sb.append("\"").append("ei.n").append("\"").append(":");
		if(rec.getName().contains("{"))
			sb.append("").append(rec.getName()).append("").append(",");
		else
			sb.append("\"").append(rec.getName()).append("\"").append(",");
		sb.append("\"").append("ei.st").append("\"").append(":");
		sb.append("").append(rec.getEventStartTime()).append("").append(",");
		sb.append("\"").append("ei.et").append("\"").append(":");
		sb.append("").append(rec.getEventEndTime()).append("").append(",");
		sb.append("\"").append("ei.dur").append("\"").append(":");
		sb.append("").append(rec.getEventDuration()).append("").append("}");
		return sb.toString();
	}	
	
	/***************************
	 * Inner Class
	 ***************************/

	// store session information that is used for passing data to remote server 
	private class uploadDataTask extends AsyncTask<Void, Void, Void>{
		boolean serviceState = false;
		ArrayList<Integer> StartTableId = new ArrayList<Integer>();
		ArrayList<Integer> ViewTableId = new ArrayList<Integer>();
		ArrayList<Integer> EventTableId = new ArrayList<Integer>();
		String jsonResult = "";

				
		public uploadDataTask() {
		}
		
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... unused) {
			jsonResult = getSessionRecordJSON(StartTableId, ViewTableId, EventTableId);
			if (Config.getDebug()){
				//Log logcat length limits byte, limits the sections of JSON data that needed to print out  
				int maxLogSize = 3000;
			    for(int i = 0; i <= jsonResult.length() / maxLogSize; i++) {
			        int start = i * maxLogSize;
			        int end = (i+1) * maxLogSize;
			        end = end > jsonResult.length() ? jsonResult.length() : end;
			        Log.v("IA", jsonResult.substring(start, end));
			    }
			}
			if(serviceState == true){
				if (Config.getDebug()){
					Log.v("IA","upLoadData success and start update flage: startTableSize:" +StartTableId.size()+ " viewTableSize" +ViewTableId.size() +" eventTableSize"+ EventTableId.size());
				}
				for(int i = 0; i < StartTableId.size(); i++){
					int j = StartTableId.get(i);
					dbHelper.uploadStartTable(j,1);
				}
				for(int i = 0; i < ViewTableId.size(); i++){
					int j = ViewTableId.get(i);
					dbHelper.uploadViewTable(j, 1);
				}
				for(int i = 0; i < EventTableId.size(); i++){
					int j = EventTableId.get(i);
					dbHelper.uploadEventTable(j, 1);
				}
			}else{
				return null;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
		}
	}
	// store device information that is used for calling addLaunch API of the remote server 
	private class uploadDeviceInfTask extends AsyncTask<Void, Void, Void>{
		boolean serviceState = false;
		public uploadDeviceInfTask() {
		}
		
		@Override
		protected void onPreExecute() {
			if (Config.getDebug())
				Log.v("IA","Start Upload DeviceInfo");
		}
		@Override
		protected Void doInBackground(Void... unused) {
			Cursor cur = dbHelper.selectStartTableByUpdateState(0, true);
			RecordHelper rec_start = new RecordHelper();
			if(cur.getCount() != 0){
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					//cope with cursor data
					rec_start.setTrackingID(cur.getString(1));
					rec_start.setDeviceID(cur.getString(2));
					rec_start.setAppStartTime(cur.getString(3));
					rec_start.setIMEI(cur.getString(4));
					rec_start.setLanguage(cur.getString(5));
					rec_start.setDeviceBrand(cur.getString(6));
					rec_start.setDeviceModel(cur.getString(7));
					rec_start.setDeviceOS(cur.getString(8));
					rec_start.setDeviceResolution(cur.getString(9));
					rec_start.setAppID(cur.getString(10));
					rec_start.setAppEndTime(cur.getString(11));
					rec_start.setAppName(cur.getString(12));
					rec_start.setAppVer(cur.getString(13));
					rec_start.setLongitude(cur.getString(14));
					rec_start.setLatitude(cur.getString(15));
					rec_start.setNetworkType(cur.getString(16));
					rec_start.setServiceProvider(cur.getString(17));
					rec_start.setMacAddress(cur.getString(18));
					rec_start.setSSID(cur.getString(19));
					rec_start.setBSSID(cur.getString(20));
					rec_start.setLocalIP(cur.getString(21));
					rec_start.setRemoteIP(cur.getString(22));
					//upload data
					serviceState = callAPI("addLaunch", rec_start);
					if(serviceState == true){
						dbHelper.uploadStartTable(cur.getLong(0), 1);
						if (Config.getDebug())
							Log.v("STA","DeviceInfo Upload Success!!!");
						cur.moveToNext();
					}else{
						if (Config.getDebug())
							Log.v("STA","DeviceInfo Upload Failied!!!");
						break;
					}
				}
			}else{
				if (Config.getDebug())
					Log.v("IA","DeviceInfo is Empty!!!");
			}
			cur.close();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
		}
	}
	// store view information that is used for calling addView API of the remote server 
	private class uploadViewInfTask extends AsyncTask<Void, Void, Void>{
		boolean serviceState = false;
		
		public uploadViewInfTask() {
		}

		@Override
		protected void onPreExecute() {
			if (Config.getDebug())
				Log.v("IA","Start Upload View Information");			
		}
		@Override
		protected Void doInBackground(Void... unused) {
			Cursor cur = dbHelper.selectViewTableByUpdateState(0, true);
			RecordHelper rec_view = new RecordHelper();
			if(cur.getCount() != 0){
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					if (isTimeValid(Long.parseLong(cur.getString(5)), Long.parseLong(cur.getString(6)))){
						// cope with cursor data
						rec_view.setTrackingID(cur.getString(1));
						rec_view.setDeviceID(cur.getString(2));
						rec_view.setAppStartTime(cur.getString(3));
						rec_view.setName(cur.getString(4));
						rec_view.setViewStartTime(cur.getString(5));
						rec_view.setViewEndTime(cur.getString(6));
						// upload webView information
						serviceState = callAPI("addView", rec_view);
						if(serviceState == true){
							dbHelper.uploadViewTable(cur.getLong(0), 1);
							if (Config.getDebug())
								Log.v("STA","View Upload Success!!!");
						}else{
							if (Config.getDebug())
								Log.v("STA","View Upload Failied!!!");
						}
					}
					cur.moveToNext();
				}
			}else{
				if (Config.getDebug())
					Log.v("IA","View Data is Empty!!!");			
			}
			cur.close();
			return null;
		}	
		@Override
		protected void onPostExecute(Void unused) {
		}
	}
	// store event information that is used for calling addEvent API of the remote server 
	private class uploadEventInfTask extends AsyncTask<Void, Void, Void>{
		boolean serviceState = false;
		public uploadEventInfTask() {
		}
		@Override
		protected void onPreExecute() {
			if (Config.getDebug())
				Log.v("IA","Start Upload Event Information");				
		}
		@Override
		protected Void doInBackground(Void... unused) {
			Cursor cur = dbHelper.selectEventTableByUpdateState(0, true);
			RecordHelper rec_event = new RecordHelper();
			if(cur.getCount() != 0 ){
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					if (isTimeValid(Long.parseLong(cur.getString(7)), Long.parseLong(cur.getString(8)))&& cur.getInt(10) == 1){
						// cope with cursor data
						rec_event.setTrackingID(cur.getString(1));
						rec_event.setDeviceID(cur.getString(2));
						rec_event.setAppStartTime(cur.getString(3));
						rec_event.setType(cur.getString(4));
						rec_event.setAction(cur.getString(5));
						rec_event.setName(cur.getString(6));
						rec_event.setEventStartTime(cur.getString(7));
						rec_event.setEventEndTime(cur.getString(8));
						rec_event.setEventDuration(cur.getString(9));
						if (Config.getDebug())
							Log.v("STA","Upload Event:" + cur.getLong(0));
						// upload event information
						serviceState = callAPI("addEvent", rec_event);
						if(serviceState == true){
							dbHelper.uploadEventTable(cur.getLong(0), 1);
							if (Config.getDebug())
								Log.v("STA","Event Upload Success!!!");
						}else{
							if (Config.getDebug())
								Log.v("STA","Event Upload Failied!!!");
						}
					}
					cur.moveToNext();
				}
			}else{
				if (Config.getDebug())
					Log.v("IA","Event Data is Empty!!!");			
			}
			cur.close();
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
		}
	}
	
	//check upload process every period of time
	private class RunnableCheckUpload implements Runnable{

		/**
		 * Runs every upload interval and queues a pass only when none is running. Exceptions are
		 * caught because an uncaught one from a scheduleAtFixedRate task would cancel all later
		 * runs.
		 */
		@Override
		public void run() {
			if(!upload_flag){
				if (executor == null)
					executor = Executors.newSingleThreadExecutor();
				try {
					dbHelper = new DBHelpter(context);
					RunnableUploadData UploadData = new RunnableUploadData(); 
					executor.execute(UploadData);
				} catch (Exception e) {
					if (Config.getDebug())
						Log.v("IA","Execute Upload Thread fail!!");
				}
			}else{
				if (Config.getDebug())
					Log.v("IA","Upload task is still running!!");
			} 
		}
		
		
		private void cleanUploadData() {
			if (Config.getDebug())
				Log.v("IA","Start Clean DB data!");
			DBHelpter DBinstance = new DBHelpter(context);
			int Scount, Vcount, Ecount, IVcount, IEcount;
			Scount = clearStartTable(DBinstance);
			Vcount = clearViewTable(DBinstance);
			Ecount = clearEventTable(DBinstance);
			IEcount = clearIllegalEventRecord(DBinstance);
			IVcount = clearIllegalViewRecord(DBinstance);
			if (Config.getDebug())
				Log.v("IA","Clean DB data done, Scount:" + Scount + " Vcount:" + Vcount + " Ecount:" + Ecount + " IVcount:" + IVcount + " IEcount:" + IEcount);
			DBinstance.close();
		}
		private int clearStartTable(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectStartTableByUpdateState(1, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String ast = cur.getString(cur.getColumnIndex("AppStartTime"));
				String et = cur.getString(cur.getColumnIndex("AppEndTime"));
				if(et.compareToIgnoreCase("0")==0 && ast.compareToIgnoreCase(AppInfo.getAppStartTime())== 0){
					if (Config.getDebug())
						Log.v("IA","This deviceInfo cannot be del!!:ast" + ast +" et:" + et);
				}else{
					DBinstance.deleteStartTableRecord(cur.getLong(0)); 				
				}
				cur.moveToNext();
			}
			cur.close();
			return count;
		}
		private int clearViewTable(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectViewTableByUpdateState(1, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				DBinstance.deleteViewTableRecord(cur.getLong(0)); 
				cur.moveToNext();
			}	
			cur.close();
			return count;
		}
		private int clearEventTable(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectEventTableByUpdateState(1, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				DBinstance.deleteEventTableRecord(cur.getLong(0)); 
				cur.moveToNext();
			}	
			cur.close();
			return count;
		}
		private int clearIllegalEventRecord(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectEventTableByUpdateState(0, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				long st = Long.parseLong(cur.getString(7));
				long et = Long.parseLong(cur.getString(8));
				if (et < st)
					DBinstance.deleteEventTableRecord(cur.getLong(0)); 
				cur.moveToNext();
			}	
			cur.close();
			return count;
		}
		private int clearIllegalViewRecord(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectViewTableByUpdateState(0, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				long st = Long.parseLong(cur.getString(5));
				long et = Long.parseLong(cur.getString(6));
				if (et < st)
					DBinstance.deleteViewTableRecord(cur.getLong(0)); 
				cur.moveToNext();
			}	
			cur.close();
			return count;
		}
	}
	/**
	 * One upload pass, queued by RunnableCheckUpload or uploadData. The fields belong to each
	 * instance, so every pass starts with empty ID lists.
	 */
	private class RunnableUploadData implements Runnable{
		boolean serviceState = false;
		ArrayList<Integer> StartTableId = new ArrayList<Integer>();
		ArrayList<Integer> ViewTableId = new ArrayList<Integer>();
		ArrayList<Integer> EventTableId = new ArrayList<Integer>();
		String jsonResult = "";
		
		@Override
		public void run() {
			// This is set before any database work, so a check that fires during this pass does
			// not queue another one.
			upload_flag = true;
			try {
				jsonResult = getSessionRecordJSON(StartTableId, ViewTableId, EventTableId);
			} catch (Exception e) {
				// A row that cannot be read ends this pass with nothing sent; the helper is still
				// closed and the flag cleared below, so later passes run.
				jsonResult = "";
				Log.e("IA", "session not read: " + e);
			}
			if (Config.getDebug()){
				//Log logcat length limits byte, limits the sections of JSON data that needed to print out  
				int maxLogSize = 3000;
			    // Logcat truncates long entries, so the payload is logged in 3000-character
			    // pieces. For a length of 7000 the loop logs [0,3000), [3000,6000) and
			    // [6000,7000). At exactly 6000 it also logs one empty piece.
			    for(int i = 0; i <= jsonResult.length() / maxLogSize; i++) {
			        int start = i * maxLogSize;
			        int end = (i+1) * maxLogSize;
			        end = end > jsonResult.length() ? jsonResult.length() : end;
			        Log.v("IA", jsonResult.substring(start, end));
			    }
			}
			// An empty string means no table produced a row. Nothing is posted and serviceState
			// stays false.
			if(jsonResult.length() > 0){
				if (Config.getDebug()){
					Log.v("IA","data is ready to be transfered for app:" + AppInfo.getAppName());	
					Log.v("IA","tracking_id:" + Config.tracking_id);
				}
				serviceState = callAPIwithHttps(jsonResult, Config.tracking_id);
			}else{
				if (Config.getDebug())
					Log.v("IA","no data to be transfered for app:" + AppInfo.getAppName());
			}
			// Rows are marked uploaded only after the server accepts the post. On any failure they
			// stay in state 0 and are gathered again on the next pass.
			if(serviceState == true){
				if (Config.getDebug()){
					Log.v("IA","upLoadData success and start update flage: startTableSize:" +StartTableId.size()+ " viewTableSize" +ViewTableId.size() +" eventTableSize"+ EventTableId.size());
				}
				for(int i = 0; i < StartTableId.size(); i++){
					int j = StartTableId.get(i);
					dbHelper.uploadStartTable(j,1);
				}
				for(int i = 0; i < ViewTableId.size(); i++){
					int j = ViewTableId.get(i);
					dbHelper.uploadViewTable(j, 1);
				}
				for(int i = 0; i < EventTableId.size(); i++){
					int j = EventTableId.get(i);
					dbHelper.uploadEventTable(j, 1);
				}
			}
			// Closes the helper that the trigger opened for this pass. The next trigger opens a
			// new one.
			dbHelper.close();
			// The flag is cleared only after marking, so the next pass does not re-send rows that
			// are still being marked.
			upload_flag = false;
			uploadCount++;
			if (Config.getDebug())
				Log.v("IA","This is the " + uploadCount +" times upload thread perform!!");	
			// uploadCount goes up after every pass, so this fires on the third pass and on every
			// later one while the instance reference is still set.
			if(uploadCount > 2 && Service_instance != null){
				if (Config.getDebug())
					Log.v("IA","IA Service is stoped, limited count:" +uploadCount );
				// The purge uses its own DBHelpter because dbHelper was closed a few lines above.
				// It runs before stopSelf.
				cleanUploadData();
				Service_instance.stopSelf();

			}
		}
		/**
		 * First deletes rows already marked uploaded from all three tables. Then it drops
		 * un-uploaded event and view rows whose end time is before their start time. Each logged
		 * count is the number of rows the query returned, not the number deleted.
		 */
		private void cleanUploadData() {
			if (Config.getDebug())
				Log.v("IA","Start Clean DB data!");
			DBHelpter DBinstance = new DBHelpter(context);
			int Scount, Vcount, Ecount, IVcount, IEcount;
			Scount = clearStartTable(DBinstance);
			Vcount = clearViewTable(DBinstance);
			Ecount = clearEventTable(DBinstance);
			IEcount = clearIllegalEventRecord(DBinstance);
			IVcount = clearIllegalViewRecord(DBinstance);
			if (Config.getDebug())
				Log.v("IA","Clean DB data done, Scount:" + Scount + " Vcount:" + Vcount + " Ecount:" + Ecount + " IVcount:" + IVcount + " IEcount:" + IEcount);
			DBinstance.close();
		}
		/**
		 * Keeps the start row that is still open for the current launch, where AppEndTime is "0"
		 * and AppStartTime equals AppInfo.getAppStartTime(). Every other uploaded start row is
		 * deleted. Both columns must be non-null for the comparisons.
		 */
		private int clearStartTable(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectStartTableByUpdateState(1, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String ast = cur.getString(cur.getColumnIndex("AppStartTime"));
				String et = cur.getString(cur.getColumnIndex("AppEndTime"));
				if(et.compareToIgnoreCase("0")==0 && ast.compareToIgnoreCase(AppInfo.getAppStartTime())== 0){
					if (Config.getDebug())
						Log.v("IA","This deviceInfo cannot be del!!:ast" + ast +" et:" + et);
				}else{
					if (Config.getDebug())
						Log.v("IA","This deviceInfo is del!!:ast" + ast +" et:" + et);
					DBinstance.deleteStartTableRecord(cur.getLong(0)); 				
				}
				cur.moveToNext();
			}
			cur.close();
			return count;
		}
		private int clearViewTable(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectViewTableByUpdateState(1, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				DBinstance.deleteViewTableRecord(cur.getLong(0)); 
				cur.moveToNext();
			}	
			cur.close();
			return count;
		}
		private int clearEventTable(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectEventTableByUpdateState(1, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				DBinstance.deleteEventTableRecord(cur.getLong(0)); 
				cur.moveToNext();
			}	
			cur.close();
			return count;
		}
		/**
		 * Columns 7 and 8 are read by position as start and end time and must hold numbers, or
		 * parseLong throws. Un-uploaded events whose end is before their start can never pass
		 * isTimeValid, so without this they would stay in state 0 for good.
		 */
		private int clearIllegalEventRecord(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectEventTableByUpdateState(0, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				long st = Long.parseLong(cur.getString(7));
				long et = Long.parseLong(cur.getString(8));
				if (et < st)
					DBinstance.deleteEventTableRecord(cur.getLong(0)); 
				cur.moveToNext();
			}	
			cur.close();
			return count;
		}
		/**
		 * Same as the event version for views, with start and end time in columns 5 and 6.
		 */
		private int clearIllegalViewRecord(DBHelpter DBinstance) {
			Cursor cur = DBinstance.selectViewTableByUpdateState(0, false);
			int count = cur.getCount();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				long st = Long.parseLong(cur.getString(5));
				long et = Long.parseLong(cur.getString(6));
				if (et < st)
					DBinstance.deleteViewTableRecord(cur.getLong(0)); 
				cur.moveToNext();
			}	
			cur.close();
			return count;
		}		
	}
}
