/*
 * Robolectric tests of SplashActivity's first start and of a start with no active network. The
 * first-run test answers the language dialog and checks what was written to the "cari.com.my"
 * preferences. It then presses the button of the last dialog and expects NatMain to start while
 * the splash finishes. The offline test clears the active network before launch and expects only
 * the error dialog, whose OK button finishes the activity.
 */
package cari.com.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher's first run and its no-network dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchSavesTheChosenLanguageAndOpensMain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog language = ShadowDialog.getLatestDialog();
		((RadioButton) language.findViewById(R.id.radioLangC)).setChecked(true);
		language.findViewById(R.id.btnfirstlaunch1).performClick();

		SharedPreferences prefs = splash.getSharedPreferences("cari.com.my", 0);
		// Each default differs from the expected value, so each assertion fails if its key was
		// never written.
		assertEquals(1, prefs.getInt("prefLang", -1));
		assertTrue(prefs.getBoolean("notiOnOff", false));
		assertFalse(prefs.getBoolean("first", true));

		// A second dialog follows the language choice, and getLatestDialog now returns that one
		// instead of the language dialog.
		Dialog last = ShadowDialog.getLatestDialog();
		last.findViewById(R.id.btnfinal).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(NatMain.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutNetworkOnlyTheInfoDialogShowsAndOkCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(controller.get().getString(R.string.err_conn), shadowOf(info).getMessage());
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}
}
