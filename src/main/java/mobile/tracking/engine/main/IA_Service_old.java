/*
 * Reads pending tracking records (app launch and device rows, view rows and event rows) from a
 * local database through DBHelpter and sends them to a web API, or groups them into one session
 * payload keyed by app start time. A client binds through LocalBinder and calls uploadData, which
 * queues a RunnableUploadData on a single-thread executor. That runnable builds a
 * {"session":[...]} JSON from the three tables, marks every collected row id as uploaded (state
 * 1), closes the helper and clears the static upload_flag. The per-record methods and AsyncTask
 * classes instead send one row per request through callAPI and mark a row only when the server
 * accepts it. Most readers mark rows whose app start time is "unavailable" as uploaded without
 * sending them.
 */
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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IA_Service_old extends Service {
    /**
     * Form fields for the POST in progress; callAPI replaces this list at the start of every call,
     * so it only ever holds one request's fields.
     */
    private List<NameValuePair> params;
	
	/**
	 * Name of the API call in progress, set by callAPI and compared against to pick both the
	 * payload builder and the URL suffix.
	 */
	private String apiFunctionType = null;
	/**
	 * Form field name that carries the record's tracking id.
	 */
	private final String PARA1 = "id";
	/**
	 * Form field name that carries the JSON payload text.
	 */
	private final String PARA2 = "json";

	/**
	 * Static, so it is shared by every instance of the service; RunnableUploadData sets it true
	 * when its run starts and false when it ends, and uploadData refuses to queue a new run while
	 * it is true.
	 */
	protected static boolean upload_flag = false;

	// binder given to clients
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Replaced on each uploadData call; the readers and the runnable use whatever helper this
	 * field holds when they run, and RunnableUploadData closes it at the end of its run.
	 */
	private DBHelpter dbHelper;

	/**
	 * Set true by the view and event upload methods only when their table has no pending rows;
	 * callAPI and the inner classes each declare their own variable with this name, which shadows
	 * this field inside them.
	 */
	private boolean serviceState = false;
	
	/**
	 * Created on the first uploadData call; because it has one thread, queued runs execute one at
	 * a time in the order they were submitted.
	 */
	private Executor executor = null;
	
	/**
	 * Clients in the same process bind to the service, cast the returned IBinder to LocalBinder
	 * and call getService to reach uploadData directly.
	 */
	public class LocalBinder extends Binder {
	    public IA_Service_old getService() {
            // Return this service instance so clients can call its public methods
            return IA_Service_old.this;
        }
    }
	
	// service is bind
	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same binder instance, so all of them talk to this one service
		// object.
		Log.v("IA", "Service onBind");
		return mBinder;
	}

    /**
     * Creation and start only defer to Service; no database or network work happens until a client
     * calls uploadData.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
	
	// stop bind
	@Override
	public boolean onUnbind(Intent intent) {
		// Nothing is released here; the database helper is closed by the runnable when its run
		// ends.
		return super.onUnbind(intent);
	}
		
	/**
	 * Entry point for an upload pass; the context is only used to open a new database helper. When
	 * no run is in progress it creates the executor if needed, opens a helper and queues a fresh
	 * runnable, whose id lists therefore start empty. An exception while opening the helper or
	 * queueing is logged in debug builds and swallowed, so the caller never sees a failure. When a
	 * run is in progress the request is dropped, not deferred.
	 */
	public void uploadData(Context mContext) {
		if(!upload_flag) {
			if(executor == null)
				executor = Executors.newSingleThreadExecutor();
			
			try{
				// The helper is assigned before the runnable is queued so the runnable finds it in
				// the field; any earlier helper reference is overwritten here.
				dbHelper = new DBHelpter(mContext);
				RunnableUploadData UploadData = new RunnableUploadData();				
				executor.execute(UploadData);
        	}catch(Exception e){
	            if(Config.getDebug())
	            	Log.v("IA", "Execute Upload Thread fail!!");
	        }
		}
		else {
			if(Config.getDebug())
            	Log.v("IA", "Upload task is still running!!");
		}
		
		
	}
		
	/**
	 * Sends pending launch rows one request each and marks each accepted row as uploaded. It stops
	 * at the first failed send and returns false, leaving that row and every later row at state 0
	 * for the next attempt; it returns true when there are no rows or all were sent. Example:
	 * three pending rows where the second send fails gives row one marked 1, rows two and three
	 * still pending, and a result of false.
	 */
	private boolean uploadDeviceInformation() {
		Cursor cur = dbHelper.selectStartTableByUpdateState(0, true);
	    // One RecordHelper is reused for every row; each row's setters overwrite every field set
	    // from the previous row.
	    RecordHelper rec_start = new RecordHelper();
	    boolean uploaded = true;
	    
        // Columns are read by position here (0 is the row id, 1 to 22 feed the setters in order),
        // so this depends on the column order of the query's result.
        if(cur.getCount() != 0) {
        	cur.moveToFirst();
        	while(!cur.isAfterLast()) {
        		cur.getString(2);
        		// A row whose app start time is exactly "unavailable" is marked uploaded without
        		// being sent, so it drops out of later state-0 queries; a null start time is sent
        		// like any other value.
        		if(cur.getString(3) != null
        				&& cur.getString(3).compareTo("unavailable") == 0) {
        			dbHelper.uploadStartTable(cur.getLong(0), 1);
        		}
        		else {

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
        			// The row is marked only after the server accepts it, so a failed send keeps
        			// it pending for a later pass.
        			if(callAPI("addLaunch", rec_start)) {
        				dbHelper.uploadStartTable(cur.getLong(0), 1);
                		if(Config.getDebug()) {
                			Log.v("IA", "DeviceInfo Upload Success!!!");
                			String DeviceID = "", AppStartTime = "", AppEndTime = "";
                			if( rec_start.getDeviceID() != null )
                				DeviceID = rec_start.getDeviceID();
                			if( rec_start.getAppStartTime() != null )
                				AppStartTime =  rec_start.getAppStartTime();
                			if( rec_start.getAppEndTime() != null )
                				AppEndTime =  rec_start.getAppEndTime();
                			
                			Log.v("IA", "Device info: DeviceID" + DeviceID + " AppStartTime"
                					+ AppStartTime + " AppEndTime:" + AppEndTime );
                		}
                		// Reached only on success; each accepted row keeps the result true until a
                		// failure breaks the loop.
                		uploaded = true;
        			}
        			else {
                		if(Config.getDebug())
                			Log.v("IA", "DeviceInfo Upload Failied!!!");
                		
                		uploaded = false;
                		// Leaving before moveToNext keeps the failed row as the last one visited;
                		// the cursor is still closed after the loop.
                		break;
        			}
        		}
        		cur.moveToNext();
        	}
        }
        else {
    		if(Config.getDebug())
            	Log.v("IA", "DeviceInfo is Empty!!!");
    		
    		uploaded = true;
    	}
		// The cursor is closed on every path that reaches here, including the early break on
		// failure.
		cur.close();
		
		return uploaded;
	}
	
    /**
     * Sends pending view rows one request each. Unlike the launch upload, a failed send is only
     * logged and the loop moves on, so one rejected row does not hold back the rows after it;
     * rejected rows stay at state 0.
     */
    private void uploadViewInformation() {
    	Cursor cur = dbHelper.selectViewTableByUpdateState(0, true);
		RecordHelper rec_view = new RecordHelper();
		
		if(cur.getCount() != 0) {
			cur.moveToFirst();
        	while(!cur.isAfterLast()) {
        		// Columns 5 and 6 are parsed as view start and end times; rows whose end is before
        		// their start are skipped and stay pending. Example: start 2000 and end 1500 is
        		// skipped, start 1500 and end 2000 is sent. A null or non-numeric value makes
        		// Long.parseLong throw out of this method.
        		if(isTimeValid(Long.parseLong(cur.getString(5)), Long.parseLong(cur.getString(6)))) {
        			// An "unavailable" app start time marks the row uploaded without sending it.
        			if(cur.getString(3) != null
        					&& cur.getString(3).compareTo("unavailable") == 0) {
            			dbHelper.uploadViewTable(cur.getLong(0), 1);
            		}
        			else {
	        			rec_view.setTrackingID(cur.getString(1));
	        			rec_view.setDeviceID(cur.getString(2));
	        			rec_view.setAppStartTime(cur.getString(3));
	        			rec_view.setName(cur.getString(4));
	        			rec_view.setViewStartTime(cur.getString(5));
	        			rec_view.setViewEndTime(cur.getString(6));
	        			// Success marks the row; failure leaves it at state 0 and only logs in
	        			// debug builds.
	        			if(callAPI("addView", rec_view)) {
	        				dbHelper.uploadViewTable(cur.getLong(0), 1);
	        	    		if(Config.getDebug()) {
	        	    			Log.v("IA", "View Upload Success!!!");
	        	    			String StartTime = "", EndTime = "", name = "";
	        	    			if( rec_view.getViewStartTime() != null )
	        	    				StartTime = rec_view.getViewStartTime();
	        	    			if( rec_view.getViewEndTime() != null )
	        	    				EndTime = rec_view.getViewEndTime();
	        	    			if( rec_view.getName() != null )
	        	    				name =  rec_view.getName();
	        	    			
	        	    			Log.v("IA", "Viewt info: StartTime:" + StartTime 
	        	    					+ " EndTime:" + EndTime
	        	    					+ " name:" + name );
	        	    		}
	        			}
	            		else {
	                		if(Config.getDebug()) {
	                			Log.v("IA", "View Upload Failied!!!");
	                			String StartTime = "", EndTime = "", name = "";
	            				if( rec_view.getViewStartTime() != null )
	            					StartTime = rec_view.getViewStartTime();
	            				if( rec_view.getViewEndTime() != null )
	            					EndTime = rec_view.getViewEndTime();
	            				if( rec_view.getName() != null )
	            					name =  rec_view.getName();
	            				
	                			Log.v("IA", "Viewt info: StartTime:" + StartTime 
        	    					+ " EndTime:" + EndTime
        	    					+ " name:" + name );
	                		}
	            		}
        			}
        		}
        		cur.moveToNext();
        	}
		}
		else {
    		if(Config.getDebug())
            	Log.v("IA", "View Data is Empty!!!");
    		
    		// Only the empty-table case sets the service's serviceState field; a pass with rows
    		// leaves it as it was.
    		serviceState = true;
    	}
		cur.close();
	}
    
    /**
     * The comparison is inclusive, so a record whose end equals its start counts as valid.
     * Example: st 1000 and et 1000 gives true, st 1000 and et 999 gives false.
     */
    private boolean isTimeValid(long st, long et) {
    	if (et >= st)
    		return true;
    	else
    		return false;
    }

    /**
     * Sends pending event rows one request each, with the same skip-and-continue handling as the
     * view upload. A row is only sent when its times pass isTimeValid and column 10 equals 1;
     * every other row stays at state 0 untouched.
     */
    private void uploadEventInformation() {
    	Cursor cur = dbHelper.selectEventTableByUpdateState(0, true);
		RecordHelper rec_event = new RecordHelper();
		
		if(cur.getCount() != 0) {
			cur.moveToFirst();
        	while(!cur.isAfterLast()) {
        		// Columns 7 and 8 are parsed as event start and end times and column 10 is read as
        		// an int flag; all three are read by position, so the check depends on the query's
        		// column order.
        		if(isTimeValid(Long.parseLong(cur.getString(7)), Long.parseLong(cur.getString(8))) && cur.getInt(10) == 1) {
        			if(cur.getString(3) != null
        					&& cur.getString(3).compareTo("unavailable") == 0) {
            			dbHelper.uploadEventTable(cur.getLong(0), 1);
            		}
        			else {
	        			rec_event.setTrackingID(cur.getString(1));
	        			rec_event.setDeviceID(cur.getString(2));
	        			rec_event.setAppStartTime(cur.getString(3));
	        			rec_event.setType(cur.getString(4));
	        			rec_event.setAction(cur.getString(5));
	        			rec_event.setName(cur.getString(6));
	        			rec_event.setEventStartTime(cur.getString(7));
	        			rec_event.setEventEndTime(cur.getString(8));
	        			rec_event.setEventDuration(cur.getString(9));
	        			
	        			// The debug log names the row id so a server-side record can be matched to
	        			// its local row.
	        			if(Config.getDebug()) {
	        				Log.v("STA", "Upload Event:"+cur.getLong(0));
	        			}
	        			
	        			// As with views, only an accepted send marks the row; a rejected one is
	        			// retried on a later pass.
	        			if(callAPI("addEvent", rec_event)) {
	        				dbHelper.uploadEventTable(cur.getLong(0), 1);
	        	    		if(Config.getDebug()) {
	        	    			Log.v("IA", "Event Upload Success!!!");
	        	    			String StartTime = "", EndTime = "", Duration = "", name = "";
	        	    			String type = "", action = "";
	        	    			if( rec_event.getEventStartTime() != null )
	        	    				StartTime = rec_event.getEventStartTime();
	        	    			if( rec_event.getEventEndTime() != null )
	        	    				EndTime = rec_event.getEventEndTime();
	        	    			if( rec_event.getEventDuration() != null )
	        	    				Duration = rec_event.getEventDuration();
	        	    			if( rec_event.getName() != null )
	        	    				name =  rec_event.getName();
	        	    			if( rec_event.getType() != null )
	        	    				type =  rec_event.getType();
	        	    			if( rec_event.getAction() != null )
	        	    				action = rec_event.getAction();
	    	    				
	        	    			Log.v("IA", "Event info: StartTime:" + StartTime 
	        	    					+ " EndTime:" + EndTime
	        	    					+ " Duration" + Duration
	        	    					+ " type:" + type
	        	    					+ " action:" + action
	        	    					+ " name:" + name );
	        	    		}
	        			}
	            		else {
	                		if(Config.getDebug()) {
	                			Log.v("IA", "Event Upload Failied!!!");
	                			String StartTime = "", EndTime = "", Duration = "", name = "";
	                			String type = "", action = "";
	                			if( rec_event.getEventStartTime() != null )
		        					StartTime = rec_event.getEventStartTime();
		        				if( rec_event.getEventEndTime() != null )
		        					EndTime = rec_event.getEventEndTime();
		        				if( rec_event.getEventDuration() != null )
		        					Duration = rec_event.getEventDuration();
		        				if( rec_event.getName() != null )
		        					name =  rec_event.getName();
		        				if( rec_event.getType() != null )
		        	    			type =  rec_event.getType();
		        	    		if( rec_event.getAction() != null )
		        	    			action = rec_event.getAction();
		        	    		
	                			Log.v("IA", "Event info: StartTime:" + StartTime 
        	    					+ " EndTime:" + EndTime
        	    					+ " Duration" + Duration
        	    					+ " type:" + type
	        	    				+ " action:" + action
        	    					+ " name:" + name );
	                		}
	            		}
        			}
        		}
        		cur.moveToNext();
        	}
		}
		else {
    		if(Config.getDebug())
            	Log.v("IA", "Event Data is Empty!!!");
    		
    		// As in the view upload, only an empty table sets the service field.
    		serviceState = true;
    	}
		cur.close();
	}
    
    /**
     * Posts one record and reports whether the server accepted it. It is synchronized on the
     * service because it writes the shared params and apiFunctionType fields; two threads calling
     * at once would otherwise overwrite each other's form fields. The result is true only for HTTP
     * 200 with a trimmed body of MSG_RECEIVED or MSG_REPEATED; every other status, body or
     * exception gives false.
     */
    private synchronized boolean callAPI(String funcname, RecordHelper data) {
		String json="";
		apiFunctionType = funcname;
		// This local shadows the service's serviceState field, so the field is never changed by
		// this method.
		boolean serviceState = false;
		HttpResponse httpResponse;
		params = new ArrayList<NameValuePair>();
		
		// The payload builder is chosen by function name; an unrecognised name leaves json as ""
		// and, further down, posts to the base URL with no suffix.
		if (apiFunctionType.equals("addLaunch")) {
			json = getStartTableRecordJSON(data);
		}
		else if (apiFunctionType.equals("addView")) {
			json = getViewTableRecordJSON(data);
			Log.v("DB", "json view: "+json);
		}
		else if (apiFunctionType.equals("addEvent")) {
			json = getEventTableRecordJSON(data);
		}
		else if (apiFunctionType.equals("addTest")) {
			
			// This branch adds two fixed form fields before the id and json pair appended below
			// for every function name.
			params.add(new BasicNameValuePair("func","IDEAS"));
			params.add(new BasicNameValuePair("json","{\"id\":\"9774d56d682e549c\",\"action\":\"watching\",\"time\":\"1398741537826\"}"));

		}

		// The tracking id is read from the record for every call, whatever the function name.
		params.add(new BasicNameValuePair(PARA1,data.getTrackingID()));
		params.add(new BasicNameValuePair(PARA2,json));

		// The request URL is Config.API_URL followed by a suffix picked from the function name.
		// Example: "addView" posts to API_URL + "ViewInfo", "addEvent" to API_URL + "EventInfo".
		String uriAPI = Config.API_URL;
		String apiFunc = "";
		if (apiFunctionType.equals("addLaunch")) {
			apiFunc = "DeviceInfo";
			uriAPI += "DeviceInfo";
			if(Config.getDebug())
				Log.v("IA", "API Func: DeviceInfo");
		}
		else if (apiFunctionType.equals("addView")) {
			apiFunc = "ViewInfo";
			uriAPI += "ViewInfo";
			if(Config.getDebug())
				Log.v("IA", "API Func: ViewInfo");
		}
		else if (apiFunctionType.equals("addEvent")) {
			apiFunc = "EventInfo";
			uriAPI += "EventInfo";
			if(Config.getDebug())
				Log.v("IA", "API Func: EventInfo");
		}
		else if (apiFunctionType.equals("addTest")) {
			uriAPI += "HappyYellow";
		}
		
		HttpPost httpRequest = new HttpPost(uriAPI);

		try {
			// Fields are sent form-encoded as UTF-8, and a new DefaultHttpClient is created for
			// each call.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			
            if(Config.getDebug()) {
            	int statusCode = httpResponse.getStatusLine().getStatusCode();

            	Log.v("STA","StatusCode:"+statusCode);
            }
			// The body is read only for status 200; it is trimmed so surrounding whitespace such
			// as a trailing newline does not break the string comparison.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity()).trim();
	            if(Config.getDebug())
	            	Log.v("STA", "Response: " + strResult);
	
	            if(strResult.equals("MSG_RECEIVED")) {
	            	if(Config.getDebug())
	            		Log.v("STA", apiFunc + " Uploaded !!!");
	            	serviceState = true;
	            }
	            else if(strResult.equals("MSG_REPEATED")) {
	            	if(Config.getDebug())
	            		Log.v("STA", apiFunc + " Skip !!!");
	            	serviceState = true;
	            }
	            else if(strResult.equals("MSG_ID_NOT_EXIST")) {
	            	if(Config.getDebug())
	            		Log.v("STA", apiFunc + " Error Response: ID Error");
	            	serviceState = false;
	            }
	            else if(strResult.equals("MSG_FORMAT_ERROR")) {
	            	if(Config.getDebug())
	            		Log.v("STA", apiFunc + " Error Response: Format Error");
	            	serviceState = false;
	            }
	            else {
	            	serviceState = false;
	            }
			
			}
			else {
				// Any status other than 200 is a failure; the status line is logged only in debug
				// builds.
				if(Config.getDebug())
					Log.v("STA", apiFunc + " Error Response: "+httpResponse.getStatusLine().toString());
				serviceState = false;
            }
		}catch (ClientProtocolException e) {
			Log.v("STA", apiFunc + " Error: ClientProtocolException" );
			serviceState = false;
	        e.printStackTrace();
	    } catch (IOException e) {
	    	Log.v("STA", apiFunc + " Error: IOException" );
	    	serviceState = false;
	        e.printStackTrace();
	    }catch(Exception e){
	    	Log.v("STA", apiFunc + " Error: Exception" );
	    	serviceState = false;
	        e.printStackTrace();
	    }
		return serviceState;
	}
    
    /**
     * Builds the grouped session payload on a background thread and collects the ids of the rows
     * it includes. The marking step depends on this task's own serviceState, which shadows the
     * service field and starts false.
     */
    private class uploadDataTask extends AsyncTask<Void, Void, Void> {
    	boolean serviceState = false;
		ArrayList<Integer> StartTableId = new ArrayList<Integer>();
		ArrayList<Integer> ViewTableId = new ArrayList<Integer>();
		ArrayList<Integer> EventTableId = new ArrayList<Integer>();
    	String jsonResult = "";
    	
        @Override
        protected void onPreExecute() {
        }
    
        @Override
        protected Void doInBackground(Void... params) {
        	// The three id lists are filled as a side effect of building the payload, one entry
        	// per row included in it.
        	jsonResult = getSessionRecordJSON(StartTableId, ViewTableId, EventTableId);
        	
        	// The payload is logged in pieces of at most 3000 characters. Example: a
        	// 7000-character payload logs [0,3000), [3000,6000) and [6000,7000); a 6000-character
        	// one logs two full pieces and then an empty one; an empty payload logs one empty
        	// line.
        	int maxLogSize = 3000;
            if(Config.getDebug()) {
            	for(int i = 0; i <= jsonResult.length() / maxLogSize; i++) {
                    int start = i * maxLogSize;
                    int end = (i+1) * maxLogSize;
                    end = end > jsonResult.length() ? jsonResult.length() : end;
                    Log.v("IA", jsonResult.substring(start, end));
                }

            }
            
        	// When set, every collected id is marked uploaded in its own table; otherwise the rows
        	// are left at state 0.
        	if(serviceState) {
        		
        		// mark the collected rows as uploaded
        		if(Config.getDebug())
	            	Log.v("IA", "upLoadData success and start update flage: " 
						+"startTableSize:"+StartTableId.size()
						+" viewTableSize"+ViewTableId.size()
						+" eventTableSize"+EventTableId.size());
	        
        		for(int i=0; i<StartTableId.size(); i++) {
	        		int j = StartTableId.get(i);
	        		dbHelper.uploadStartTable(j, 1);
	        	}
		        
	        	for(int i=0; i<ViewTableId.size(); i++) {
	        		int j = ViewTableId.get(i);
	        		dbHelper.uploadViewTable(j, 1);
	        	}
        	
		        for(int i=0; i<EventTableId.size(); i++) {
		        	int j = EventTableId.get(i);
		        	dbHelper.uploadEventTable(j, 1);
	        	}
        	}
        	else {
        		return null;
        	}
        	
        	return null;
    	}
        
        @Override
        protected void onPostExecute(Void unused) {
    	}
    }

	/**
	 * Builds one {"session":[...]} document from all three tables, with one session object per app
	 * start time holding the device id, the start time and any "dev", "event" and "view" arrays
	 * found for it. Example: one launch row and two event rows with start time 1000 give one
	 * session with a one-element "dev" array and a two-element "event" array. Returns "" when no
	 * row qualifies or when the final put fails.
	 */
	private String getSessionRecordJSON(ArrayList<Integer> StartTableId, ArrayList<Integer> ViewTableId, ArrayList<Integer> EventTableId) {
		String JSONresults = "";
		JSONObject uploadJSON = new JSONObject();
		JSONArray sessionArray = new JSONArray();

		HashMap<String, JSONObject> uploadDataJSON	 = new HashMap<String, JSONObject>();
		
		// The three readers share uploadDataJSON. The first one to meet a start time creates its
		// session object; later ones add their own key to it, so this order decides which call
		// creates the object, not what it ends up holding.
		getStartTableJSONData(StartTableId, uploadDataJSON);
		getEventTableJSONData(EventTableId, uploadDataJSON);
		getViewTableJSONData(ViewTableId, uploadDataJSON);
		
		// Sessions come from a HashMap, so their order in the array is unspecified.
		if(uploadDataJSON.size()>0) {
			Iterator<Map.Entry<String, JSONObject>> iter = uploadDataJSON.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<String, JSONObject> entry = (Map.Entry<String, JSONObject>) iter.next();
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
	 * Groups pending launch rows by app start time into JSON arrays, records each included row id,
	 * then merges each group into the shared session map under "dev". Returns the grouping map, or
	 * null when the query has no rows; the caller only uses the shared map and the id list.
	 */
	private HashMap<String, JSONArray> getStartTableJSONData(ArrayList<Integer> StartTableId, HashMap<String, JSONObject> uploadDataJSON) {
		HashMap<String, JSONArray> datalist = null;
		Cursor cur = dbHelper.selectStartTableByUpdateState(0, false);

        if(cur.getCount() != 0) {
        	datalist = new HashMap<String, JSONArray>();
        	cur.moveToFirst();
        	while(!cur.isAfterLast()) {

        		cur.getString(2);
        		// "unavailable" rows are marked uploaded immediately and are never added to the id
        		// list or the payload.
        		if(cur.getString(3) != null
        				&& cur.getString(3).compareTo("unavailable") == 0) {
        			dbHelper.uploadStartTable(cur.getLong(0), 1);
        		}
        		else {
        			// Each row becomes one object with its end time, start and end coordinates and
        			// three nested objects for device, app and network fields, using the short
        			// keys below.
        			JSONObject templist = new JSONObject();
        			String ast = cur.getString(cur.getColumnIndex("AppStartTime"));
        			// The id is recorded here so the runnable can mark this row once a payload has
        			// been built.
        			StartTableId.add(cur.getInt(cur.getColumnIndex("_id")));
        			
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
                		di.put("r", cur.getString(cur.getColumnIndex("DeviceResolution")));
                		templist.put("di", di);
                		
            			JSONObject ai = new JSONObject();
            			ai.put("id",cur.getString(cur.getColumnIndex("AppID")));
                		ai.put("n", cur.getString(cur.getColumnIndex("AppName")));
                		ai.put("v", cur.getString(cur.getColumnIndex("AppVer")));
                		templist.put("ai", ai);
                		
            			JSONObject ni = new JSONObject();
            			ni.put("t",cur.getString(cur.getColumnIndex("NetworkType")));
                		ni.put("p", cur.getString(cur.getColumnIndex("ServiceProvider")));
                		ni.put("m", cur.getString(cur.getColumnIndex("MacAddress")));
                		ni.put("s", cur.getString(cur.getColumnIndex("SSID")));
                		ni.put("b", cur.getString(cur.getColumnIndex("BSSID")));
                		ni.put("r", cur.getString(cur.getColumnIndex("RemoteIP")));
                		ni.put("i", cur.getString(cur.getColumnIndex("LocalIP")));
                		templist.put("ni", ni);
            			
                		// Rows with the same start time share one array. Example: two rows with
                		// start time 1000 give one entry mapped to a two-element array.
                		if(datalist.containsKey(ast)) {
                			JSONArray jl = datalist.get(ast);
                			jl.put(templist);
                		}
                		else {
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

        	if(datalist.size() > 0) {
        		Iterator<Map.Entry<String, JSONArray>> iter = datalist.entrySet().iterator();
        		while (iter.hasNext()) {
        		    Map.Entry<String, JSONArray> entry = (Map.Entry<String, JSONArray>) iter.next();
        		    
        		    String ast = entry.getKey();
        		    try {
        		    // An existing session for this start time just gains a "dev" array; otherwise
        		    // a new session is created.
        		    if(uploadDataJSON.containsKey(ast)) {
        			    uploadDataJSON.get(ast).put("dev", entry.getValue());
        			}
        			else {
        				JSONObject json = new JSONObject();    				
    					// The device id comes from DeviceInfo, not from the row, so every session
    					// built in one pass carries the same value.
    					json.put("did", DeviceInfo.getDeviceID());
    					json.put("ast", ast);
    					
    					json.put("dev", entry.getValue());
    					uploadDataJSON.put(ast, json);
        			}
        		    } catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        	}
        }
        else {
    		if(Config.getDebug())
            	Log.v("IA", "DeviceInfo is Empty!!!");
    	}
		
		cur.close();
		return datalist;
	}

	/**
	 * Same grouping as the launch reader for event rows, merged under "event". A row is included
	 * only when its times pass isTimeValid and its isComplete column equals 1; other rows are
	 * skipped without being marked and stay pending.
	 */
	private HashMap<String, JSONArray> getEventTableJSONData(ArrayList<Integer> EventTableId, HashMap<String, JSONObject> uploadDataJSON) {
		HashMap<String, JSONArray> datalist = null;
		Cursor cur = dbHelper.selectEventTableByUpdateState(0, false);

        if(cur.getCount() != 0) {
        	datalist = new HashMap<String, JSONArray>();
        	cur.moveToFirst();
        	while(!cur.isAfterLast()) {
        		// Times are read by column name here; a null or non-numeric value makes
        		// Long.parseLong throw, which leaves this method and getSessionRecordJSON and is
        		// caught in the runnable.
        		long startTime = Long.parseLong(cur.getString(cur.getColumnIndex("EventStartTime")));
        		long endTime = Long.parseLong(cur.getString(cur.getColumnIndex("EventEndTime")));
        		if(isTimeValid(startTime, endTime) && cur.getInt(cur.getColumnIndex("isComplete")) == 1) {
        			String AppStartTime = cur.getString(cur.getColumnIndex("AppStartTime"));
        			// "unavailable" rows are marked uploaded at once and left out of the payload
        			// and the id list.
        			if(AppStartTime != null && AppStartTime.compareTo("unavailable") == 0) {
            			dbHelper.uploadEventTable(cur.getLong(0), 1);
            		}
        			else {
	        			try {
	        				JSONObject templist = new JSONObject();
	        				String ast = cur.getString(cur.getColumnIndex("AppStartTime"));
	        				// The id joins the list before the fields are put, one entry per
	        				// included row.
	        				EventTableId.add(cur.getInt(cur.getColumnIndex("_id")));
	        				
		        			templist.put("n", cur.getString(cur.getColumnIndex("Name")));
		        			templist.put("t", cur.getString(cur.getColumnIndex("Type")));
			        		templist.put("a", cur.getString(cur.getColumnIndex("Action")));
			        		templist.put("st", cur.getString(cur.getColumnIndex("EventStartTime")));
			        		templist.put("et", cur.getString(cur.getColumnIndex("EventEndTime")));
			        		templist.put("slo", cur.getString(cur.getColumnIndex("SLongitude")));
            				templist.put("sla", cur.getString(cur.getColumnIndex("SLatitude")));
            				templist.put("elo", cur.getString(cur.getColumnIndex("ELongitude")));
            				templist.put("ela", cur.getString(cur.getColumnIndex("ELatitude")));
            				templist.put("rs", cur.getString(cur.getColumnIndex("Remark")));
            				
	        				// Events with the same start time are appended to one array, so one
	        				// session lists all its events together.
	        				if(datalist.containsKey(ast)) {
	                			JSONArray jl = datalist.get(ast);
	                			jl.put(templist);
	                		}
	                		else {
	                			JSONArray jsonArray = new JSONArray();
	                			jsonArray.put(templist);
	                			datalist.put(ast, jsonArray);
	                		} 
	        			} catch (JSONException e) {
	        				e.printStackTrace();
	        			}
        			}
        		}
        		cur.moveToNext();
        	}
        	
        	if(datalist.size() > 0) {
        		Iterator<Map.Entry<String, JSONArray>> iter = datalist.entrySet().iterator();
        		while (iter.hasNext()) {
        		    Map.Entry<String, JSONArray> entry = (Map.Entry<String, JSONArray>) iter.next();
        		    String ast = entry.getKey();
        		    try {
        		    // Sessions already created by the launch reader just gain an "event" array.
        		    if(uploadDataJSON.containsKey(ast)) {
        			    uploadDataJSON.get(ast).put("event", entry.getValue());
        			}
        			else {
        				JSONObject json = new JSONObject();    				
    					json.put("did", DeviceInfo.getDeviceID());
    					json.put("ast", ast);
    					
    					json.put("event", entry.getValue());
        				uploadDataJSON.put(ast, json);
        			}
        		    } catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        	}
        }
        else {
    		if(Config.getDebug())
            	Log.v("IA", "Event Data is Empty!!!");
    	}
		
		cur.close();
		return datalist;
	}

	/**
	 * Same grouping for view rows, merged under "view"; views need only valid times, with no
	 * completion flag. As the last reader called, it adds to sessions made by the other two or
	 * creates new ones for start times only views have.
	 */
	private HashMap<String, JSONArray> getViewTableJSONData(ArrayList<Integer> ViewTableId, HashMap<String, JSONObject> uploadDataJSON) {
		HashMap<String, JSONArray> datalist = null;
		Cursor cur = dbHelper.selectViewTableByUpdateState(0, false);
		
		if(cur.getCount() != 0) {
			datalist = new HashMap<String, JSONArray>();
			cur.moveToFirst();
        	while(!cur.isAfterLast()) {
        		// As with events, unparsable times throw out of this method and up to the
        		// runnable.
        		long startTime = Long.parseLong(cur.getString(cur.getColumnIndex("ViewStartTime")));
        		long endTime = Long.parseLong(cur.getString(cur.getColumnIndex("ViewEndTime")));
        		if(isTimeValid(startTime, endTime)) {
        			String AppStartTime = cur.getString(cur.getColumnIndex("AppStartTime"));
        			// "unavailable" rows are marked uploaded and excluded, as in the other
        			// readers.
        			if(AppStartTime != null && AppStartTime.compareTo("unavailable") == 0) {
            			dbHelper.uploadViewTable(cur.getLong(0), 1);
            		}
        			else {
	        			try {
	        				JSONObject templist = new JSONObject();
	        				String ast = cur.getString(cur.getColumnIndex("AppStartTime"));
	        				ViewTableId.add(cur.getInt(cur.getColumnIndex("_id")));
		        			
		        			templist.put("n", cur.getString(cur.getColumnIndex("Name")));
		        			templist.put("st", cur.getString(cur.getColumnIndex("ViewStartTime")));
			        		templist.put("et", cur.getString(cur.getColumnIndex("ViewEndTime")));
			        		templist.put("slo", cur.getString(cur.getColumnIndex("SLongitude")));
            				templist.put("sla", cur.getString(cur.getColumnIndex("SLatitude")));
            				templist.put("elo", cur.getString(cur.getColumnIndex("ELongitude")));
            				templist.put("ela", cur.getString(cur.getColumnIndex("ELatitude")));
            				templist.put("rs", cur.getString(cur.getColumnIndex("Remark")));
            				
	        				if(datalist.containsKey(ast)) {
	                			JSONArray jl = datalist.get(ast);
	                			jl.put(templist);
	                		}
	                		else {
	                			JSONArray jsonArray = new JSONArray();
	                			jsonArray.put(templist);
	                			datalist.put(ast, jsonArray);
	                		} 
	        			} catch (JSONException e) {
	        				e.printStackTrace();
	        			}
        			}
        		}
        		cur.moveToNext();
        	}
        	
        	if(datalist.size() > 0) {
        		Iterator<Map.Entry<String, JSONArray>> iter = datalist.entrySet().iterator();
        		while (iter.hasNext()) {
        		    Map.Entry<String, JSONArray> entry = (Map.Entry<String, JSONArray>) iter.next();
        		    String ast = entry.getKey();
        		    try {
        			// Existing sessions gain a "view" array; unseen start times get a new session
        			// object.
        			if(uploadDataJSON.containsKey(ast)) {
        			    uploadDataJSON.get(ast).put("view", entry.getValue());
        			}
        			else {
        				JSONObject json = new JSONObject();    				
    					json.put("did", DeviceInfo.getDeviceID());
    					json.put("ast", ast);
    					
    					json.put("view", entry.getValue());
        				uploadDataJSON.put(ast, json);
        			}
        		    } catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        	}
        }
        else {
    		if(Config.getDebug())
            	Log.v("IA", "View Data is Empty!!!");
    	}

		cur.close();
		return datalist;
	}

	/**
	 * Reads pending launch rows into maps keyed by column name, with "_id" as an Integer and every
	 * other value as a String. Returns null rather than an empty list when the query has no rows;
	 * "unavailable" rows are marked uploaded and left out.
	 */
	private ArrayList<HashMap<String, Object>> getStartTableData() {
		ArrayList<HashMap<String, Object>> datalist = null;
		Cursor cur = dbHelper.selectStartTableByUpdateState(0, true);
        // A non-empty cursor whose rows are all "unavailable" returns an empty list, not null.
        if(cur.getCount() != 0) {
        	datalist = new ArrayList<HashMap<String, Object>>();
        	cur.moveToFirst();
        	while(!cur.isAfterLast()) {
        		cur.getString(2);
        		if(cur.getString(3) != null
        				&& cur.getString(3).compareTo("unavailable") == 0) {
        			dbHelper.uploadStartTable(cur.getLong(0), 1);
        		}
        		else {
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
        }
        else {
    		if(Config.getDebug())
            	Log.v("IA", "DeviceInfo is Empty!!!");
    	}
		
		cur.close();
		return datalist;
	}

	/**
	 * Reads pending event rows for one app start time into column-named maps, applying the same
	 * time and isComplete filter as the grouped event reader. Returns null when the filtered query
	 * has no rows.
	 */
	private ArrayList<HashMap<String, Object>> getEventTableData(String ast) {
		ArrayList<HashMap<String, Object>> datalist = null;
		Cursor cur = dbHelper.selectEventTableByUpdateStateAndAst(0, true, ast);
        if(cur.getCount() != 0) {
        	datalist = new ArrayList<HashMap<String, Object>>();
        	cur.moveToFirst();
        	while(!cur.isAfterLast()) {
        		long startTime = Long.parseLong(cur.getString(cur.getColumnIndex("EventStartTime")));
        		long endTime = Long.parseLong(cur.getString(cur.getColumnIndex("EventEndTime")));
        		// Rows failing the time or completion check are skipped and stay pending.
        		if(isTimeValid(startTime, endTime) && cur.getInt(cur.getColumnIndex("isComplete")) == 1) {
        			String AppStartTime = cur.getString(cur.getColumnIndex("AppStartTime"));
        			if(AppStartTime != null && AppStartTime.compareTo("unavailable") == 0) {
            			dbHelper.uploadEventTable(cur.getLong(0), 1);
            		}
        			else {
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
        }
        else {
    		if(Config.getDebug())
            	Log.v("IA", "Event Data is Empty!!!");
    	}
		
		cur.close();
		return datalist;
	}

	/**
	 * Reads pending view rows for one app start time into column-named maps, keeping only rows
	 * whose times pass isTimeValid. Returns null when the query has no rows.
	 */
	private ArrayList<HashMap<String, Object>> getViewTableData(String ast) {
		ArrayList<HashMap<String, Object>> datalist = null;
		Cursor cur = dbHelper.selectViewTableByUpdateStateAndAst(0, true, ast);
		if(cur.getCount() != 0) {
			datalist = new ArrayList<HashMap<String, Object>>();
			cur.moveToFirst();
        	while(!cur.isAfterLast()) {
        		long startTime = Long.parseLong(cur.getString(cur.getColumnIndex("ViewStartTime")));
        		long endTime = Long.parseLong(cur.getString(cur.getColumnIndex("ViewEndTime")));
        		if(isTimeValid(startTime, endTime)) {
        			String AppStartTime = cur.getString(cur.getColumnIndex("AppStartTime"));
        			if(AppStartTime != null && AppStartTime.compareTo("unavailable") == 0) {
            			dbHelper.uploadViewTable(cur.getLong(0), 1);
            		}
        			else {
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
        }
        else {
    		if(Config.getDebug())
            	Log.v("IA", "View Data is Empty!!!");
    	}
		
		cur.close();
		return datalist;
	}

	/**
	 * Writes the launch record as JSON text by hand, with dotted keys such as "di.i" instead of
	 * nested objects. String fields are quoted, while the app start time is written unquoted so it
	 * appears as a raw number; values are appended verbatim, and a null value appears as the text
	 * null inside quotes. Example: start time "1000" gives "ast":1000.
	 */
	private String getStartTableRecordJSON(RecordHelper rec) {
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
		
		// The end time is quoted only when it is exactly "unavailable", so the field is a JSON
		// string in that case and a raw number otherwise. Example: "5000" gives "ai.et":5000,
		// while "unavailable" gives "ai.et":"unavailable".
		sb.append("\"").append("ai.et").append("\"").append(":");
		if(rec.getAppEndTime().equals("unavailable"))
			sb.append("\"").append(rec.getAppEndTime()).append("\"").append(",");
		else
			sb.append("").append(rec.getAppEndTime()).append("").append(",");
		
		sb.append("\"").append("ai.n").append("\"").append(":");
		sb.append("\"").append(rec.getAppName()).append("\"").append(",");
		
		sb.append("\"").append("ai.v").append("\"").append(":");
		sb.append("\"").append(rec.getAppVer()).append("\"").append(",");
		
		// Longitude and latitude are sent quoted, as strings.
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
		// The last field closes the object, so no trailing comma is written.
		sb.append("\"").append(rec.getLocalIP()).append("\"").append("}");
		
		return sb.toString();
	}

	/**
	 * Writes one view record as hand-built JSON text; the app start time and both view times are
	 * written unquoted as raw numbers.
	 */
	private String getViewTableRecordJSON(RecordHelper rec) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"").append("tid").append("\"").append(":");
		sb.append("\"").append(rec.getTrackingID()).append("\"").append(",");
		
		sb.append("\"").append("did").append("\"").append(":");
		sb.append("\"").append(rec.getDeviceID()).append("\"").append(",");
		
		sb.append("\"").append("ast").append("\"").append(":");
		sb.append("").append(rec.getAppStartTime()).append("").append(",");
		
		sb.append("\"").append("vi.n").append("\"").append(":");
		// A name containing "{" is embedded as-is so it can carry a JSON object; any other name is
		// quoted. Example: Main gives "vi.n":"Main", while {"k":1} gives "vi.n":{"k":1}.
		if(rec.getName().contains("{")) {
			sb.append("").append(rec.getName()).append("").append(",");
		}
		else {
			sb.append("\"").append(rec.getName()).append("\"").append(",");
		}
		
		sb.append("\"").append("vi.st").append("\"").append(":");
		sb.append("").append(rec.getViewStartTime()).append("").append(",");
		
		sb.append("\"").append("vi.et").append("\"").append(":");
		sb.append("").append(rec.getViewEndTime()).append("").append("}");
		
		return sb.toString();
	}

	/**
	 * Writes one event record as hand-built JSON text; type and action are quoted, and the start
	 * time, end time and duration are unquoted raw numbers.
	 */
	private String getEventTableRecordJSON(RecordHelper rec) {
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
		// The same rule as for view names: a name containing "{" is written raw, any other name
		// quoted.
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

	/**
	 * Sends pending launch rows one per request from an AsyncTask. Unlike uploadDeviceInformation
	 * it has no "unavailable" check, and it stops at the first failure.
	 */
	private class uploadDeviceInfTask extends AsyncTask<Void, Void, Void> {
	    	boolean serviceState = false;
	        @Override
	        protected void onPreExecute() {
	        	if(Config.getDebug())
	            	Log.v("IA", "Start Upload DeviceInfo");
	        }
	
	        @Override
	        protected Void doInBackground(Void... params) {
	        	Cursor cur = dbHelper.selectStartTableByUpdateState(0, true);
	            RecordHelper rec_start = new RecordHelper();
	
	        	if(cur.getCount() != 0) {
	        		cur.moveToFirst();
	        		while(!cur.isAfterLast()) {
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
	
	        			// The result goes into the task's own serviceState, which shadows the
	        			// service field.
	        			serviceState = callAPI("addLaunch", rec_start);
	
	        			if(serviceState) {
	        				//update the database 
	        				dbHelper.uploadStartTable(cur.getLong(0), 1);	            		
	        				
	                		if(Config.getDebug())
	                			Log.v("STA", "DeviceInfo Upload Success!!!");
	                		
	                		// The cursor advances only on success, so a failure breaks out with
	                		// the current row and every later row still at state 0.
	                		cur.moveToNext();
	        			}
	        			else {
	                		if(Config.getDebug())
	                			Log.v("STA", "DeviceInfo Upload Failied!!!");
	                		break;
	        			}
	        		}
	        	}
	        	else {
	        		if(Config.getDebug())
	                	Log.v("IA", "DeviceInfo is Empty!!!");
	        	}
	        	cur.close();
	        	return null;
	    	}
	        
	        @Override
	        protected void onPostExecute(Void unused) {
	    	}
	}

	/**
	 * Sends pending view rows one per request from an AsyncTask, skipping rows with invalid times;
	 * failures are logged and the loop continues, so a rejected row stays pending without holding
	 * back the rest. Rows are sent without the "unavailable" check the other view upload applies.
	 */
	private class uploadViewInfTask extends AsyncTask<Void, Void, Void> {
		boolean serviceState = false;
	    @Override
	    protected void onPreExecute() {
	    	if(Config.getDebug())
	        	Log.v("IA", "Start Upload View Information");
	    }
	
	    @Override
	    protected Void doInBackground(Void... params) {
	    	Cursor cur = dbHelper.selectViewTableByUpdateState(0, true);
	    	RecordHelper rec_view = new RecordHelper();
	    	
	    	if(cur.getCount() != 0) {
				cur.moveToFirst();
	        	while(!cur.isAfterLast()) {
	        		if(isTimeValid(Long.parseLong(cur.getString(5)), Long.parseLong(cur.getString(6)))) {
	        			rec_view.setTrackingID(cur.getString(1));
	        			rec_view.setDeviceID(cur.getString(2));
	        			rec_view.setAppStartTime(cur.getString(3));
	        			rec_view.setName(cur.getString(4));
	        			rec_view.setViewStartTime(cur.getString(5));
	        			rec_view.setViewEndTime(cur.getString(6));

	        			serviceState = callAPI("addView", rec_view);
	        			if(serviceState) {
	        				//update the database 
	        				dbHelper.uploadViewTable(cur.getLong(0), 1);	            		
	        				
	                		if(Config.getDebug())
	                			Log.v("STA", "View Upload Success!!!");
	                		
	                		
	        			}
	        	        else {
	                		if(Config.getDebug())
	                			Log.v("STA", "View Upload Failied!!!");
	        	        }
	        		}
	        		// Advancing happens on every path, whether the row was skipped, accepted or
	        		// rejected.
	        		cur.moveToNext();
	        	}
	    	}
	    	else {
	    		if(Config.getDebug())
	            	Log.v("IA", "View Data is Empty!!!");
	    	}
	    	cur.close();
	    	return null;
		}
	    
	    @Override
	    protected void onPostExecute(Void unused) {
		}
	}
		
	/**
	 * Sends pending event rows one per request from an AsyncTask, using the same positional time
	 * and column 10 checks as uploadEventInformation but without its "unavailable" check; failures
	 * are logged and the loop continues.
	 */
	private class uploadEventInfTask extends AsyncTask<Void, Void, Void> {
		boolean serviceState = false;
	    @Override
	    protected void onPreExecute() {
	    	if(Config.getDebug())
	        	Log.v("IA", "Start Upload Event Information");
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	    	Cursor cur = dbHelper.selectEventTableByUpdateState(0, true);
	    	RecordHelper rec_event = new RecordHelper();
	    	
	    	if(cur.getCount() != 0) {
	    		cur.moveToFirst();
	        	while(!cur.isAfterLast()) {
	        		if(isTimeValid(Long.parseLong(cur.getString(7)), Long.parseLong(cur.getString(8))) && cur.getInt(10) == 1) {
	        			rec_event.setTrackingID(cur.getString(1));
	        			rec_event.setDeviceID(cur.getString(2));
	        			rec_event.setAppStartTime(cur.getString(3));
	        			rec_event.setType(cur.getString(4));
	        			rec_event.setAction(cur.getString(5));
	        			rec_event.setName(cur.getString(6));
	        			rec_event.setEventStartTime(cur.getString(7));
	        			rec_event.setEventEndTime(cur.getString(8));
	        			rec_event.setEventDuration(cur.getString(9));
	
	        			if(Config.getDebug()) {
	        				Log.v("STA", "Upload Event:"+cur.getLong(0));
	        			}
	        			serviceState = callAPI("addEvent", rec_event);
	        			if(serviceState) {
	        				//update the database 
	        				dbHelper.uploadEventTable(cur.getLong(0), 1);	            		
	        				
	                		if(Config.getDebug())
	                			Log.v("STA", "Event Upload Success!!!");
	                		
	                		
	        			}
	        	        else {
	                		if(Config.getDebug())
	                			Log.v("STA", "Event Upload Failied!!!");
	        	        }
	        		}
	        		// Like the view task, the cursor advances whatever the outcome, so each
	        		// pending row is tried at most once per run.
	        		cur.moveToNext();
	        	}
	    	}
	    	else {
	    		if(Config.getDebug())
	            	Log.v("IA", "Event Data is Empty!!!");
	    	}
	    	cur.close();
	    	return null;
		}
	    
	    @Override
	    protected void onPostExecute(Void unused) {
		}
	}

	
	/**
	 * The unit of work uploadData queues. Each instance is new, so its id lists and payload start
	 * empty on every pass.
	 */
	private class RunnableUploadData implements Runnable {
    	boolean serviceState = false;
		ArrayList<Integer> StartTableId = new ArrayList<Integer>();
		ArrayList<Integer> ViewTableId = new ArrayList<Integer>();
		ArrayList<Integer> EventTableId = new ArrayList<Integer>();
    	String jsonResult = "";
    	
        @Override
        public void run() {
        	
        	// The flag is set on the executor thread, so an uploadData call made after queueing
        	// but before this line still sees false and can queue another run, which then waits
        	// behind this one on the same thread.
        	upload_flag = true;
        	
        	try {
        		jsonResult = getSessionRecordJSON(StartTableId, ViewTableId, EventTableId);
        	} catch (Exception e) {
        		// A row that cannot be read ends this pass with nothing marked; the helper is still
        		// closed and the flag cleared below.
        		jsonResult = "";
        	}
        	
        	// The same 3000-character chunked debug logging as uploadDataTask, with the same
        	// handling of lengths that divide evenly.
        	int maxLogSize = 3000;
            if(Config.getDebug()) {
            	for(int i = 0; i <= jsonResult.length() / maxLogSize; i++) {
                    int start = i * maxLogSize;
                    int end = (i+1) * maxLogSize;
                    end = end > jsonResult.length() ? jsonResult.length() : end;
                    Log.v("IA", jsonResult.substring(start, end));
                }
            }
            
            // Any non-empty payload, meaning at least one session was built, enables marking.
            if(jsonResult.length()>0) {
            	if(Config.getDebug())
    	        	Log.v("IA", "data is ready to be transfered");
            	serviceState = true;
            }
            else {
            	if(Config.getDebug())
    	        	Log.v("IA", "no data to be transfered");
            }
        	// Each collected id is set to state 1 in its own table, so the next pass's state-0
        	// queries no longer return those rows.
        	if(serviceState) {
        		
        		// mark the collected rows as uploaded
        		if(Config.getDebug())
	            	Log.v("IA", "upLoadData success and start update flage: " 
						+"startTableSize:"+StartTableId.size()
						+" viewTableSize"+ViewTableId.size()
						+" eventTableSize"+EventTableId.size());
	        	for(int i=0; i<StartTableId.size(); i++) {
	        		int j = StartTableId.get(i);
	        		dbHelper.uploadStartTable(j, 1);
	        	}
		        
	        	for(int i=0; i<ViewTableId.size(); i++) {
	        		int j = ViewTableId.get(i);
	        		dbHelper.uploadViewTable(j, 1);
	        	}
		        
		        for(int i=0; i<EventTableId.size(); i++) {
		        	int j = EventTableId.get(i);
		        	dbHelper.uploadEventTable(j, 1);
	        	}
        	}
        	
        	// The helper held by the field is closed here; the next uploadData call opens a new
        	// one before queueing its run.
        	dbHelper.close();
        	
        	// Clearing the flag last means a new pass can only be queued once this run's marking
        	// and cleanup are done.
        	upload_flag = false;
    	}
	}
}
