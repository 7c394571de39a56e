/*
 * Robolectric tests of push registration, push messages and the notification poll. Messages arrive
 * by broadcasting a c2dm RECEIVE intent in the cari.com.my category. Notifications are read from
 * the shadow NotificationManager, and each tap target is the intent saved in its PendingIntent.
 * All tests share the app's "cari.com.my" preferences, so the language, the login and the
 * notiOnOff flag set in one step shape what the following steps see.
 */
package cari.com.my;

import static cari.com.my.Ui.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** J13 push registration, J14 push messages, J15 the notification poll. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("cari.com.my", 0);

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Intent tapTarget(Notification n) {
		// getSavedIntent returns the intent the PendingIntent was made with, which is what a tap
		// on the notification would send.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private void push(Intent message) throws Exception {
		// The action and category match a c2dm push as the platform would deliver it to this
		// package.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("cari.com.my"));
		settle();
	}

	@Test
	public void mainRegistersAgainOnlyWellPastTheIntervalAndStoresTheIdItSends() throws Exception {
		Ui.savedLanguage(1);
		int before = Ui.count("reggcm.php");
		Robolectric.buildActivity(NatMain.class).setup();
		settle();
		assertEquals(before, Ui.count("reggcm.php"));
		// A fresh launch does not register and writes a regtime 212800000 ms before now, within a
		// minute. The regtime 300000000 ms old set below does bring a registration, so the cut-off
		// lies between those two ages.
		long firstLaunch = System.currentTimeMillis() - 212800000L;
		assertTrue(Math.abs(prefs.getLong("regtime", 0) - firstLaunch) < 60000L);

		prefs.edit().putLong("regtime", System.currentTimeMillis() - 300000000L).commit();
		Robolectric.buildActivity(NatMain.class).setup();
		settle();
		String id = prefs.getString(Gcmid.REG_ID, "");
		assertTrue(id.startsWith("gcm-"));
		// The request carries the id just saved, ver=1 and lang=c for the Chinese language saved
		// above, and regtime is then renewed to about now.
		assertTrue(Ui.count("reggcm.php?d=" + id + "&ver=1&lang=c") >= 1);
		assertTrue(prefs.getLong("regtime", 0) > System.currentTimeMillis() - 60000L);
	}

	@Test
	public void articleMessageNotifiesAndOpensItsPage() throws Exception {
		// A message with "u" is an article push: "t" becomes the title, "sum" the expanded text,
		// and a tap opens the browser at "u".
		push(new Intent().putExtra("u", "https://cn.portal.example/article-3.html").putExtra("t", "头条").putExtra("sum", "摘要"));
		Notification n = notifications().get(0);
		assertEquals("头条", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("摘要", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(ActMainActivity.class.getName(), tapTarget(n).getComponent().getClassName());
		assertEquals("https://cn.portal.example/article-3.html", tapTarget(n).getStringExtra("url"));
	}

	@Test
	public void forumMessageNotifiesOnlyTheUserLoggedInHereAndNothingWhenOff() throws Exception {
		// The Facebook login makes user 501 the one logged in here, and forum messages are matched
		// against it through "toid".
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btnfblogin).performClick();
		settle();
		push(new Intent().putExtra("toid", "777").putExtra("sub", "cn").putExtra("subject", "0"));
		// toid 777 is not the logged-in user, so no notification appears.
		assertEquals(0, notifications().size());
		push(new Intent().putExtra("toid", "501").putExtra("sub", "cn").putExtra("subject", "0"));
		Notification n = notifications().get(0);
		// Subject 0 gives the private-message text under the title Forum, and "sub" cn leads the
		// tap to the cn forum's message page.
		assertEquals("Forum", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.noti_type_pm), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("https://cn.forum.example/home.php?mod=space&do=pm", tapTarget(n).getStringExtra("url"));
		push(new Intent().putExtra("toid", "501").putExtra("sub", "mforum").putExtra("subject", "poke"));
		// The poke from mforum adds a second notification instead of replacing the first.
		assertEquals(2, notifications().size());
		boolean poked = false;
		for (Notification each : notifications())
			poked |= app.getString(R.string.noti_type_poke).equals(each.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(poked);

		prefs.edit().putBoolean("notiOnOff", false).commit();
		push(new Intent().putExtra("u", "https://cn.portal.example/article-3.html").putExtra("t", "t").putExtra("sum", "s"));
		// With notiOnOff false even an article push adds nothing, so the count stays at 2.
		assertEquals(2, notifications().size());
	}

	@Test
	public void pollShowsTheNotificationOfTheSavedLanguageAndItsTapReachesTheBrowser() throws Exception {
		Ui.savedLanguage(0);
		// An explicit broadcast to NotificationReceiver runs the poll once.
		app.sendBroadcast(new Intent(app, NotificationReceiver.class));
		settle();
		Notification n = notifications().get(0);
		assertEquals("Berita terkini", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Tajuk utama hari ini", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		Intent tap = tapTarget(n);
		// The poll's tap opens NatMain, which then passes its url on to the browser, as the build
		// below checks.
		assertEquals(NatMain.class.getName(), tap.getComponent().getClassName());
		ActivityController<NatMain> main = Robolectric.buildActivity(NatMain.class, tap).setup();
		Intent browser = Ui.next(main.get());
		assertEquals(ActMainActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("https://mforum.portal.example/article-13.html", browser.getStringExtra("url"));

		Ui.savedLanguage(1);
		app.sendBroadcast(new Intent(app, NotificationReceiver.class));
		settle();
		// The Chinese poll adds a second notification while the Malay one stays, so the two are
		// told apart by title.
		assertEquals(2, notifications().size());
		Intent older = null, newer = null;
		for (Notification each : notifications())
			if ("Berita terkini".equals(each.extras.getString(Notification.EXTRA_TITLE)))
				older = tapTarget(each);
			else
				newer = tapTarget(each);
		assertEquals("https://mforum.portal.example/article-13.html", older.getStringExtra("url"));
		assertEquals("https://cn.portal.example/article-1.html", newer.getStringExtra("url"));
		// newIntent delivers the second tap to the running NatMain, which must forward the new url
		// and not the one it started with.
		main.newIntent(newer);
		assertEquals("https://cn.portal.example/article-1.html", Ui.next(main.get()).getStringExtra("url"));
	}
}
