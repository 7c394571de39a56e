/*
 * Turns incoming push messages into status-bar notifications, but only while the notiOnOff flag in
 * the "cari.com.my" preferences is true. onReceive stores the message extras in a field that both
 * helpers then read, so it must run before them. A message that carries a "u" extra shows its own
 * title, summary and link. Any other message is checked against the user id in the cariidreg file
 * and, if it is addressed to this user, gets a fixed text chosen from its subject. Both paths end
 * in a sendNotification overload that opens ActMainActivity with a "url" extra.
 */
package cari.com.my;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	SharedPreferences pref;
	Bundle extras;
	String subdomain = "";

	@Override
	public void onReceive(Context c, Intent i) {
		try {
			pref = c.getSharedPreferences("cari.com.my", 0);
			// notiOnOff defaults to true, so notifications show until the flag is written false.
			// Any exception, such as a message with no extras, is caught below and only logged.
			if (pref.getBoolean("notiOnOff", true)) {
				extras = i.getExtras();
				// Only the presence of "u" picks the fast path, so an empty "u" still goes there.
				if (extras.getString("u") != null) {
					fastNotification(c, i);
				} else {
					normalNotification(c, i);
				}
			}
		} catch (Exception e) {
			Log.e("onreceive error", e.toString());
		}
	}

	private void fastNotification(Context c, Intent intent) {
		String url = extras.getString("u");
		String title = extras.getString("t");
		String summary = extras.getString("sum");
		// The message is dropped only when u, t and sum are all empty. Because && stops at the
		// first false, a non-empty u sends even when t or sum is missing.
		if (url.isEmpty() && title.isEmpty() && summary.isEmpty()) {
			// do nothing
		} else {
			sendNotification(c, url, title, summary);
		}
	}

	private void normalNotification(Context c, Intent intent) {
		String toid = extras.getString("toid");
		String subdomain = extras.getString("sub");
		try {
			// get id of current user
			FileInputStream fis = c.openFileInput("cariidreg");
			ObjectInputStream ois = new ObjectInputStream(fis);
			ArrayList<HashMap<String, String>> cariIdRec = (ArrayList<HashMap<String, String>>) ois
					.readObject();
			ois.close();
			fis.close();
			String storedCariId = cariIdRec.get(0).get("i");
			if (storedCariId != null) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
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
						// Only ordinary messages produce a notification; send-error and deleted
						// types are just logged. The subject chooses the text and sub becomes the
						// host of the link.
						sendNotification(c, intent.getStringExtra("subject")
								.toString(), subdomain);
					}
				} else {
					Log.e("toid and uid", "not match");
					RegToServer reg = new RegToServer();
				}
			} else
				Log.e("GCMBR", "Disabled notification");
		} catch (Exception e) {
			Log.e("normalNotiError", e.toString());
		}
	}

	private void sendNotification(Context c, String msg, String sub) {
		int defaultSmallIcon = R.drawable.ic_not_img;
		String info;
		Resources res = c.getResources();
		// "system" and "poke" are matched as whole words in any case, and everything else is
		// matched by its first character. They must be tested first, or "poke" would hit 'p' and
		// "system" 's'. An empty subject makes charAt throw, which the caller catches.
		if (msg.equalsIgnoreCase("system")) {
			info = res.getString(R.string.noti_type_sys);
		} else if (msg.equalsIgnoreCase("poke")) {
			info = res.getString(R.string.noti_type_poke);
		} else {
			char t = msg.charAt(0);
			switch (t) {
			case 'g':
				info = res.getString(R.string.noti_type_g);
				break;
			case 'p':
				info = res.getString(R.string.noti_type_p);
				break;
			case 't':
				info = res.getString(R.string.noti_type_t);
				break;
			case 'd':
				info = res.getString(R.string.noti_type_d);
				break;
			case 'a':
				info = res.getString(R.string.noti_type_a);
				break;
			case 'w':
				info = res.getString(R.string.noti_type_w);
				break;
			case 's':
				info = res.getString(R.string.noti_type_s);
				break;
			case 'f':
				info = res.getString(R.string.noti_type_f);
				break;
			case '0':
				info = res.getString(R.string.noti_type_pm);
				break;
			default:
				info = res.getString(R.string.noti_type_def);
				break;
			}
		}

		Intent intentOpen = new Intent(c, ActMainActivity.class);
		String urlbehind;
		if (msg.equals("0"))
			urlbehind = ".forum.example/home.php?mod=space&do=pm";
		else
			urlbehind = ".forum.example/home.php?mod=space&do=notice";

		intentOpen.putExtra("url", "https://" + sub + urlbehind);
		// One random int is both the PendingIntent request code and the notification id, so each
		// notification gets its own entry and intent. A shared code would let FLAG_UPDATE_CURRENT
		// rewrite the url extra of notifications still on screen.
		Random generator = new Random();
		int i = generator.nextInt();
		PendingIntent resultIntent = PendingIntent.getActivity(c, i, intentOpen,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri notiSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap bm = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.ic_launcher);
		// The vibration pattern {0, 200} means no delay, then 200 ms of vibration. Auto-cancel
		// removes the entry once it is tapped.
		Notification.Builder mBuilder = new Notification.Builder(c)
				.setSmallIcon(defaultSmallIcon)
				.setLargeIcon(bm).setContentTitle("Forum").setSound(notiSound)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setVibrate(new long[] { 0, 200 }).setContentText(info)
				.setAutoCancel(true);

		mBuilder.setContentIntent(resultIntent);
		nm.notify(i, mBuilder.build());
	}

	private void sendNotification(Context c, String url, String title,
	                              String summary) {
		Intent intentOpen = new Intent(c, ActMainActivity.class);
		intentOpen.putExtra("url", url);
		Random generator = new Random();
		int i = generator.nextInt();
		PendingIntent resultIntent = PendingIntent.getActivity(c, i, intentOpen,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri notiSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Bitmap bm = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.ic_launcher);

		// The light blinks blue, 100 ms on and 500 ms off, and the vibration lasts 300 ms. The url
		// is passed through unchanged.
		Notification.Builder mBuilder = new Notification.Builder(c)
				.setSmallIcon(R.drawable.ic_not_img).setLargeIcon(bm)
				.setContentTitle(title).setContentText(summary)
				.setSound(notiSound).setLights(Color.BLUE, 100, 500)
				.setVibrate(new long[] { 0, 300 }).setAutoCancel(true);

		mBuilder.setContentIntent(resultIntent);
		// BigTextStyle lets a long summary expand to its full text when the notification is opened
		// out.
		Notification noti = new Notification.BigTextStyle(mBuilder).bigText(summary)
				.build();
		nm.notify(i, noti);
	}
}
