package cari.com.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J11: the settings are saved and the language change reaches the push server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void choicesAreSavedAndTheNewLanguageIsSentToThePushServer() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cari.com.my", 0);
		prefs.edit().putInt("prefLang", 0).putBoolean("notiOnOff", true).putString("regId", "gcm-settings").commit();
		CustSettings settings = Robolectric.buildActivity(CustSettings.class).setup().get();
		// Language 0 was saved before the screen was built, so the title is the Malay one.
		assertEquals("Aturan", settings.getSupportActionBar().getTitle());
		settings.radCn.setChecked(true);
		settings.radNotiNo.setChecked(true);
		settings.btDone.performClick();
		Ui.settle();
		assertEquals(1, prefs.getInt("prefLang", -1));
		assertFalse(prefs.getBoolean("notiOnOff", true));
		assertEquals(settings.getString(R.string.lang_eff), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		// Exactly one such request: the Done tap sends the new language once, as lang=c for the
		// Chinese choice.
		assertEquals(1, Ui.count("editgcmlang.php?d=gcm-settings&lang=c"));
	}
}
