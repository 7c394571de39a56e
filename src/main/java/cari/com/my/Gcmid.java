package cari.com.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Obtains a GCM registration id, stores it, and reports it to the notify server along with app
 * version, language and device make and model.
 */
public class Gcmid {

	public static final String REG_ID = "regId";
	private static final String APP_VERSION = "appVersion";
	/**
	 * GCM sender ID (project number).
	 */
	private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
	public static String fname = "cariidreg";
	public static String device_reg_id = "nullId";
	GoogleCloudMessaging gcm;
	String gcmId;
	Context context;
	int androidVersion;

	/**
	 * Does nothing unless Play services reports SUCCESS. A stored id is re-sent on a background
	 * thread; an empty one starts a new registration.
	 */
	public void getGcmId(Context c) {
		context = c;
		int gp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
		if (gp == ConnectionResult.SUCCESS) {
			device_reg_id = getRegistrationId(context);

			if (!device_reg_id.isEmpty()) {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						reggcm(device_reg_id);
						Log.e("reggcm", device_reg_id);
						return null;
					}
				}.execute(null, null, null);
			} else {
				registerInBackground();
			}
		}
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * Starts a new registration if none is stored or the app version changed.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// This method may start a registration itself, and it still returns the stored value,
		// which may be empty.
		String registrationId = prefs.getString(REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.e("getRegId", "Registration not found.");
			registerInBackground();
		}
		// Re-register if the app version changed since the stored registration.
		int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.e("getRegId", "App version changed.");
			registerInBackground();
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			Log.e("RegisterActivity",
					"I never expected this!" + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences("cari.com.my", 0);
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and app versionCode in
	 * shared preferences and sends the ID to the server.
	 */
	private void registerInBackground() {
		Log.e("Creating id", "in progress");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					gcmId = gcm.register(PROJECT_ID);
					Log.e("gcm id:", gcmId);

					// Persist the regID - no need to register again.
					storeRegistrationId(context, gcmId);
					reggcm(gcmId);

				} catch (IOException ex) {
					// On failure gcmId holds the exception text, and nothing is stored or sent.
					gcmId = ex.toString();
					Log.e("a", "reginbg" + ex.toString());
				}
				return msg;
			}

			protected void onPostExecute(Long result) {

			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and app versionCode in
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Saves the id together with the versionCode it was obtained under.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, regId);
		editor.putInt(APP_VERSION, appVersion);
		editor.commit();
	}

	private void reggcm(String deviceid) {
		String u = "https://notify.forum.example/notidata/reggcm.php?";
		String longChainDeviceId = "";

		try {
			longChainDeviceId = URLEncoder.encode(deviceid, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("regDeviceToServer", e.toString());
		}
		try {
			// 'm' or 'c' depending on the language setting
			char lang = context.getSharedPreferences("cari.com.my", 0).getInt(
					"prefLang", 0) == 0 ? 'm' : 'c';
			int appversion = getAppVersion(context);

			// Example: d=<encoded id>&ver=12&lang=m&man=...&mod=... Make and model are
			// URL-encoded, so spaces become '+'.
			URL url = new URL(
					u
							+ "d="
							+ longChainDeviceId
							+ "&ver="
							+ appversion
							+ "&lang="
							+ lang
							+ "&man="
							+ URLEncoder.encode(Build.MANUFACTURER, "utf-8")
							+ "&mod="
							+ URLEncoder.encode(Build.MODEL, "utf-8")
							+ "&anyhash=YOUR_ANYHASH");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect and read each wait at most 20 s.
			conn.setReadTimeout(20000 /* milliseconds */);
			conn.setConnectTimeout(20000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			// The status code is only logged; a failing status leads to no retry.
			int resp = conn.getResponseCode();
			Log.e("Gcmid HTTP Response ", "The response is: " + resp);
			Log.e("reggcm", "ran");
			conn.disconnect();
		} catch (Exception e) {
			Log.e("regDts", e.toString());
		}
	}

	/**
	 * chlang 0 maps to 'm' and anything else to 'c'. Every error is silently ignored.
	 */
	protected void editlang(String deviceid, int chlang) {
		String u = "https://notify.forum.example/notidata/editgcmlang.php?";
		String longChainDeviceId = "";
		try {
			longChainDeviceId = URLEncoder.encode(deviceid, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}

		char lang;
		if (chlang == 0) {
			lang = 'm';
		} else {
			lang = 'c';
		}
		try {
			URL url = new URL(u + "d=" + longChainDeviceId + "&lang=" + lang
					+ "&anyhash=YOUR_ANYHASH");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000 /* milliseconds */);
			conn.setConnectTimeout(20000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {

		}
	}

}
