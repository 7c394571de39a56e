/*
 * Turns broadcasts from the tracking engine into local database writes, cleanup passes and upload
 * requests. onReceive matches the intent action against fixed strings and hands the intent to one
 * private helper. The view and event helpers build a key/value map from the intent extras and give
 * it to DBHelpter. The "table_clear" action runs five delete passes in a set order. "start_upload"
 * reaches IA_Service_old through a static binder reference that is filled in asynchronously, so an
 * upload can only start once a bind has completed.
 */
package mobile.tracking.engine.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class IA_BroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static so the bound service reference outlives this receiver object; every onReceive call
	 * works on a fresh receiver instance, but all of them see the same cached reference.
	 */
	private static IA_Service_old iaService = null;
	/**
	 * Replaced on every onReceive call, so nothing here depends on a helper left over from an
	 * earlier broadcast.
	 */
	private DBHelpter dbHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each action branch below closes this helper after its work, except
		// "update_event_duration" and "start_upload".
		dbHelper = new DBHelpter(context);

		// Connect to the Service Class
		ServiceConnection conn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				iaService = ((IA_Service_old.LocalBinder) service).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};

		// The action strings are distinct literals, so at most one of these independent ifs
		// matches a given intent.
		if (intent.getAction().equals("init_db")) {
			initializationDB(intent);

			dbHelper.close();
		}

		if (intent.getAction().equals("view_insert")) {
			insertViewData(intent);

			dbHelper.close();
		}

		if (intent.getAction().equals("view_insert_end")) {
			insertEndViewData(intent);

			dbHelper.close();
		}

		if (intent.getAction().equals("event_insert")) {
			insertEventData(intent);

			dbHelper.close();
		}

		if (intent.getAction().equals("event_insert_end")) {
			insertEndEventData(intent);

			dbHelper.close();
		}

		if (intent.getAction().equals("start_insert_app_end_time")) {
			insertAppEndTime(intent);

			dbHelper.close();
		}

		if (intent.getAction().equals("update_event_duration")) {
			updateButtonEventDuration(intent);
		}

		if (intent.getAction().equals("start_upload")) {
			// An upload needs two conditions: the engine's online flag must be set and the device
			// must have a connected network. Each refusal is logged only in debug mode.
			if (Config.getOnlineStatus()) {
				if (isConnected(context)) {

					if (Config.getDebug()) {
						Log.v("IA", "Call Uploading Service");
					}

					// call IA_Service to upload remain data
					Intent it = new Intent(context, IA_Service_old.class);
					// On the first start_upload the connection has not yet been delivered, so
					// iaService is still null and no upload happens in this call. Once a
					// connection has been delivered, later broadcasts reuse the cached reference
					// and bind no more.
					if (iaService == null)
						context.bindService(it, conn, Context.BIND_AUTO_CREATE);
					if (iaService != null) {
						iaService.uploadData(context);
					}
				} else {
					if (Config.getDebug()) {
						Log.v("IA", "Service Offline !!!");
					}
				}
			} else {
				if (Config.getDebug()) {
					Log.v("IA", "Analytics is already stoped !!!");
				}
			}
		}

		if (intent.getAction().equals("table_clear")) {
			if (Config.getDebug()) {
				Log.v("IA", "Start Clear Table");
			}

			// Rows whose update state is 1 are removed from the start, view and event tables. In
			// the view and event tables, rows still at state 0 are kept unless their end time lies
			// before their start time.
			clearStartTable();
			clearViewTable();
			clearIllegalViewRecord();
			clearEventTable();
			clearIllegalEventRecord();
			dbHelper.close();
		}
		// Records the app end time and clears the cached info, the same work as
		// "start_insert_app_end_time".
		if (intent.getAction().equals("unbind_service")) {
			insertAppEndTime(intent);

			dbHelper.close();
		}

	}

	/**
	 * Returns true only when an active network exists and reports itself connected. With no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return ((info != null) && info.isConnected()) ? true : false;
	}

	/**
	 * Deletes every start-table row the helper returns for update state 1, using column 0 of each
	 * row as the record id. An empty cursor skips the loop.
	 */
	private void clearStartTable() {
		Cursor cur = dbHelper.selectStartTableByUpdateState(
				1, false);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			dbHelper.deleteStartTableRecord(cur.getLong(0));

			cur.moveToNext();
		}

		cur.close();
	}

	private void clearViewTable() {
		Cursor cur = dbHelper.selectViewTableByUpdateState(
				1, false);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			dbHelper.deleteViewTableRecord(cur.getLong(0));

			cur.moveToNext();
		}

		cur.close();
	}

	private void clearEventTable() {
		Cursor cur = dbHelper.selectEventTableByUpdateState(
				1, false);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			dbHelper.deleteEventTableRecord(cur.getLong(0));

			cur.moveToNext();
		}

		cur.close();
	}

	/**
	 * Checks the state-0 event rows, whose start and end times are stored as text in columns 7 and
	 * 8. Text that is not a whole number makes Long.parseLong throw NumberFormatException and
	 * stops the pass. Example: a row with start 1000 and end 900 is deleted, while one with start
	 * and end both at 1000 is kept.
	 */
	private void clearIllegalEventRecord() {
		Cursor cur = dbHelper.selectEventTableByUpdateState(
				0, false);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			long st = Long.parseLong(cur.getString(7));
			long et = Long.parseLong(cur.getString(8));
			// drop records whose end time lies before their start time
			if (et < st) {
				dbHelper.deleteEventTableRecord(cur.getLong(0));
			}
			cur.moveToNext();
		}

		cur.close();
	}

	/**
	 * Works like clearIllegalEventRecord, but view rows keep their start and end times in columns
	 * 5 and 6.
	 */
	private void clearIllegalViewRecord() {
		Cursor cur = dbHelper.selectViewTableByUpdateState(
				0, false);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			long st = Long.parseLong(cur.getString(5));
			long et = Long.parseLong(cur.getString(6));
			// drop records whose end time lies before their start time
			if (et < st) {
				dbHelper.deleteViewTableRecord(cur.getLong(0));
			}
			cur.moveToNext();
		}

		cur.close();
	}

	/**
	 * Writes the tracking id from the intent into the start table with a second argument of 0.
	 */
	private void initializationDB(Intent intent) {
		String trackingId = intent.getStringExtra("tracking_id");

		// Store device info to DB
		dbHelper.insertRecordToStartTable(trackingId,0);

		if (Config.getDebug()) {
			Log.v("IA", "Device info stored");
		}
	}

	/**
	 * The map keys become view-row values. The start time falls back to the current clock when the
	 * intent has no "time" extra. Coordinates are added only when isRecordLocation is true. The
	 * row is marked isUpdated 0, which is the state the cleanup pass later checks for illegal
	 * times.
	 */
	private void insertViewData(Intent intent) {
		if ("0".compareTo("0") == 0) {
			long time;
			String remark = "";
			Boolean isRecordLocation;
			HashMap<String, Object> datalist = new HashMap<String, Object>();
			String app_start_time;
			time = intent.getLongExtra("time", System.currentTimeMillis());
			isRecordLocation = intent.getBooleanExtra("isRecordLocation", false);
			remark = intent.getStringExtra("Remark");

			datalist.put("Name",
					intent.getStringExtra("view_name"));
			datalist.put("ViewStartTime", time);
			datalist.put("isRecordLocation", isRecordLocation);
			if(isRecordLocation == true) {
				datalist.put("SLongitude", intent.getStringExtra("Longitude"));
				datalist.put("SLatitude", intent.getStringExtra("Latitude"));
			}
			// Add remark into datalist
			if (remark != null && remark.trim().length() > 0) {
				datalist.put("Remark", remark);
			}

			app_start_time = intent.getStringExtra("app_start_time");

			// Without an explicit start time, the row falls back to the value held by AppInfo.
			if (app_start_time == null) {
				app_start_time = AppInfo.getAppStartTime();
			}
			datalist.put("AppStartTime", app_start_time);
			datalist.put("isUpdated", 0);

			dbHelper.insertRecordToViewTableWithStartTime(
					intent.getStringExtra("tracking_id"), datalist);
			if (Config.getDebug()) {
				Log.v("IA", "View info stored");
				// Only used for the debug log, where it turns the millisecond time into a 14-digit
				// local date-time string.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				String date = formatter.format(new Date(time));
				String viewname = "";
				if (intent.getStringExtra("view_name") != null) {
					viewname = intent.getStringExtra("view_name");
				}
				Log.v("IA", "View info: StartTime:" + String.valueOf(time) + "("+ date + ")"  + " name:" + viewname);
			}
		}
	}

	/**
	 * Builds the end-of-view update. The view is located by tracking id and view name, the end
	 * time is passed on its own, and the end coordinates use the E-prefixed keys. Unlike the start
	 * insert, no isUpdated value is set here. The boolean result from DBHelpter only selects which
	 * debug message is logged.
	 */
	private void insertEndViewData(Intent intent) {
		if ("0".compareTo("0") == 0) {
			long time;
			String remark = "";
			Boolean isRecordLocation;
			HashMap<String, Object> datalist = new HashMap<String, Object>();
			String app_start_time;
			time = intent.getLongExtra("time", System.currentTimeMillis());
			isRecordLocation = intent.getBooleanExtra("isRecordLocation", false);
			remark = intent.getStringExtra("Remark");
			datalist.put("isRecordLocation", isRecordLocation);
			if(isRecordLocation == true) {
				datalist.put("ELongitude", intent.getStringExtra("Longitude"));
				datalist.put("ELatitude", intent.getStringExtra("Latitude"));
			}
			if (remark != null && remark.trim().length() > 0) {
				datalist.put("Remark", remark);
			}
			app_start_time = intent.getStringExtra("app_start_time");
			if (app_start_time == null) {
				app_start_time = AppInfo.getAppStartTime();
			}

			datalist.put("AppStartTime", app_start_time);

			if (!dbHelper.insertRecordToViewTableWithEndTime(
					intent.getStringExtra("tracking_id"),
					intent.getStringExtra("view_name"), time, datalist)) {
				if (Config.getDebug()) {
					Log.v("IA",
							"ViewEndTime > ViewStartTime or View not found!");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					String date = formatter.format(new Date(time));
					String viewname = "";
					if (intent.getStringExtra("view_name") != null) {
						viewname = intent.getStringExtra("view_name");
					}
					Log.v("IA", "View info: EndTime:" + String.valueOf(time) + "("+ date + ")"  + " name:" + viewname);
				}
			} else {
				if (Config.getDebug()) {
					Log.v("IA", "EndView info stored");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					String date = formatter.format(new Date(time));
					String viewname = "";
					if (intent.getStringExtra("view_name") != null) {
						viewname = intent.getStringExtra("view_name");
					}
					Log.v("IA", "View info: EndTime:" + String.valueOf(time) + "("+ date + ")"  + " name:" + viewname);
				}
			}
		}
	}

	/**
	 * Does the same as insertViewData, but for events. The type, action and name extras go under
	 * the Type, Action and Name keys, and a missing extra is stored as a null value.
	 */
	private void insertEventData(Intent intent) {

		long time;
		Boolean isRecordLocation;
		String app_start_time;
		String remark = "";
		HashMap<String, Object> datalist = new HashMap<String, Object>();
		time = intent.getLongExtra("time", System.currentTimeMillis());
		isRecordLocation = intent.getBooleanExtra("isRecordLocation", false);
		remark = intent.getStringExtra("Remark");
		datalist.put("EventStartTime", time);
		datalist.put("Type",
				intent.getStringExtra("event_type"));
		datalist.put("Action",
				intent.getStringExtra("event_action"));
		datalist.put("Name",
				intent.getStringExtra("event_name"));
		datalist.put("isRecordLocation",isRecordLocation);
		if(isRecordLocation == true) {
			datalist.put("SLongitude", intent.getStringExtra("Longitude"));
			datalist.put("SLatitude", intent.getStringExtra("Latitude"));
		}
		// Add remark into datalist
		if (remark != null && remark.trim().length() > 0) {
			datalist.put("Remark", remark);
		}

		app_start_time = intent.getStringExtra("app_start_time");
		if (app_start_time == null) {
			app_start_time = AppInfo.getAppStartTime();
		}
		datalist.put("AppStartTime", app_start_time);
		datalist.put("isUpdated", 0);

		dbHelper.insertRecordToEventTableWithStartTime(
				intent.getStringExtra("tracking_id"), datalist);
		if (Config.getDebug()) {
			Log.v("IA", "Event info stored");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = formatter.format(new Date(time));
			String evtype = "";
			String evaction = "";
			String evname = "";
			if (intent.getStringExtra("event_type") != null) {
				evtype = intent.getStringExtra("event_type");
			}
			if (intent.getStringExtra("event_action") != null) {
				evaction = intent.getStringExtra("event_action");
			}
			if (intent.getStringExtra("event_name") != null) {
				evname = intent.getStringExtra("event_name");
			}
			Log.v("IA", "Event info: StartTime:" + String.valueOf(time) + "("+ date + ")"  + " type:" + evtype + " action:" + evaction + " name" +  evname);
		}
	}

	/**
	 * Passes type, action and name so the helper can find the event to close. Unlike the other
	 * handlers, no Remark extra is read here.
	 */
	private void insertEndEventData(Intent intent) {
		long time;
		Boolean isRecordLocation;
		String app_start_time;
		if ("0".compareTo("0") == 0) {

			time = intent.getLongExtra("time", System.currentTimeMillis());
			isRecordLocation = intent.getBooleanExtra("isRecordLocation", false);

			HashMap<String, Object> datalist = new HashMap<String, Object>();
			datalist.put("isRecordLocation", isRecordLocation);
			if(isRecordLocation == true) {
				datalist.put("ELongitude", intent.getStringExtra("Longitude"));
				datalist.put("ELatitude", intent.getStringExtra("Latitude"));
			}
			app_start_time = intent.getStringExtra("app_start_time");
			if (app_start_time == null) {
				app_start_time = AppInfo.getAppStartTime();
			}

			datalist.put("AppStartTime", app_start_time);

			if (!dbHelper.insertRecordToEventTableWithEndTime(
					intent.getStringExtra("tracking_id"),
					intent.getStringExtra("event_type"),
					intent.getStringExtra("event_action"),
					intent.getStringExtra("event_name"), time, datalist)) {
				if (Config.getDebug()) {
					Log.v("IA",
							"EventEndTime > EventStartTime or Evnet not found!");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					String date = formatter.format(new Date(time));
					String evtype = "";
					String evaction = "";
					String evname = "";
					if (intent.getStringExtra("event_type") != null) {
						evtype = intent.getStringExtra("event_type");
					}
					if (intent.getStringExtra("event_action") != null) {
						evaction = intent.getStringExtra("event_action");
					}
					if (intent.getStringExtra("event_name") != null) {
						evname = intent.getStringExtra("event_name");
					}
					Log.v("IA", "Event info: EndTime:" + String.valueOf(time) + "("+ date + ")" + " type:" + evtype + " action:" + evaction + " name" + evname);
				}

			} else {
				if (Config.getDebug()) {
					Log.v("IA", "EndEvent info stored");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					String date = formatter.format(new Date(time));
					String evtype = "";
					String evaction = "";
					String evname = "";
					if (intent.getStringExtra("event_type") != null) {
						evtype = intent.getStringExtra("event_type");
					}
					if (intent.getStringExtra("event_action") != null) {
						evaction = intent.getStringExtra("event_action");
					}
					if (intent.getStringExtra("event_name") != null) {
						evname = intent.getStringExtra("event_name");
					}
					Log.v("IA", "Event info: EndTime:" + String.valueOf(time) + "("+ date + ")" + " type:" + evtype + " action:" + evaction + " name" + evname);
				}
			}
		}
	}

	/**
	 * Writes the end time to the start table first and then resets the static AppInfo, NetInfo and
	 * DeviceInfo holders. After this, NetInfo reads back "unavailable" for every field until
	 * something sets its values again.
	 */
	private void insertAppEndTime(Intent intent) {
		dbHelper.insertAppEndTimeToStartTable();
		AppInfo.clear();
		NetInfo.clear();
		DeviceInfo.clear();
		if (Config.getDebug()) {
			Log.v("IA", "AppEndTime info stored");
		}
	}

	/**
	 * Passes the fixed type "Button" with empty action and name strings. The app start time goes
	 * to the helper as it is, so a missing extra becomes null here, with no fallback to AppInfo as
	 * in the other handlers.
	 */
	private void updateButtonEventDuration (Intent intent){
		if (Config.getDebug()) {
			Log.v("IA", "Start Update Button Event Duration");
		}
		long InsertTime;
		InsertTime = intent.getLongExtra("time", System.currentTimeMillis());
		String ast = intent.getStringExtra("app_start_time");
		dbHelper.updateButtonEventDuration("Button","","",InsertTime,ast);
	}
}
