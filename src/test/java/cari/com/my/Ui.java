package cari.com.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the tests do as a person or the system would: wait, set the saved language, talk to the stand-in. */
class Ui {

	/** Lets the app's background requests finish and runs what they post to the main thread. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("cari.com.my", 0);
	}

	static void savedLanguage(int lang) {
		prefs().edit().putInt("prefLang", lang).putBoolean("first", false).commit();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the item at position of the popup menu that is showing. */
	static void tapPopupItem(int position) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView()).performItemClick(null, position, position);
	}

	/** Requests a path of the stand-in server; a body makes it a POST. */
	static String standIn(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The next request whose line holds part fails, as when the server is down. */
	static void outage(String part) throws Exception {
		standIn("http://localhost/standin/outage", part);
	}

	static String requests() throws Exception {
		return standIn("http://localhost/standin/requests", null);
	}

	/** How many requests the stand-in has had whose line contains part. */
	static int count(String part) throws Exception {
		return requests().split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
