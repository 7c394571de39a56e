/*
 * Checks each incoming message against the user id in the cariidreg file, but only while
 * prefNotification in the default preferences is true, which is a different store and key from the
 * receiver's flag. On a mismatch it asks the server to drop the device registered under the
 * message's toid. A matching message is only logged.
 */
package cari.com.my;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class GcmIntentService extends IntentService {
	public GcmIntentService(String name) {
		super(name);
	}

	/**
	 * The system creates the service through this no-argument constructor; the string only names
	 * its worker thread.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

    // Toggle Notification function by settings
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (prefs.getBoolean("prefNotification", true)) {
				Bundle extras = intent.getExtras();
				String toid = extras.getString("toid");
				String subdomain = extras.getString("sub");

				// The id comes from the "i" entry of the first map in the list; a read failure, a
				// failed cast or an empty list lands in the catch below.
				FileInputStream fis = openFileInput("cariidreg");
				ObjectInputStream ois = new ObjectInputStream(fis);
				ArrayList<HashMap<String, String>> cariIdRec = (ArrayList<HashMap<String, String>>) ois
						.readObject();
				ois.close();
				fis.close();
				String storedCariId = cariIdRec.get(0).get("i");
				if (storedCariId != null) {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(this);
					Log.e("storedid", "not null");
					Log.e("uid / toid", storedCariId + " / " + toid);
					if (storedCariId.equals(toid)) {
						String messageType = gcm.getMessageType(intent);
						if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
								.equals(messageType)) {
							Log.e("gcm error", extras.toString());
						} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
								.equals(messageType)) {
							Log.e("gcm error", extras.toString());
						} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
								.equals(messageType)) {
							Log.e("GCM", extras.toString());
						}
					} else {
						Log.e("toid and uid", "not match");
						RegToServer reg = new RegToServer();
						// A missing toid also fails the match above, and this check keeps it out
						// of the server call.
						if (toid != null) {
							reg.dropDeviceInServer(toid);
						}
					}
				} else
					Log.e("GCMBR", "Disabled notification");
			}
		} catch (Exception e) {
			Log.e("onreceive", e.toString());
		}
	}

}
