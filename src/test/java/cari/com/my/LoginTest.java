/*
 * Robolectric tests of LoginActivity's Facebook button, for an account the forum knows and for one
 * it does not. signIn picks the account through the "facebook.account" system property and taps
 * the button. The @After step clears that property so that a test setting no account gets the
 * default one. tap presses a dialog button and then runs the main looper, so that the next dialog
 * can appear.
 */
package cari.com.my;

import static cari.com.my.Ui.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** J16: Facebook login, known and unknown accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void firstAccount() {
		System.clearProperty("facebook.account");
	}

	private LoginActivity signIn(String account) throws Exception {
		System.setProperty("facebook.account", account);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnfblogin).performClick();
		settle();
		return login;
	}

	private void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void knownAccountIsLoggedInRememberedForPushAndOpensTheForum() throws Exception {
		Ui.savedLanguage(1);
		SharedPreferences prefs = Ui.prefs();
		// A registration id saved beforehand is carried as "d" (gcm-login) in both device login
		// calls checked below.
		prefs.edit().putString(Gcmid.REG_ID, "gcm-login").commit();
		LoginActivity login = signIn("10001");
		assertEquals(501, prefs.getInt("liuid", 0));
		assertEquals("ali", prefs.getString("liusername", ""));
		Intent forum = Ui.next(login);
		assertEquals(ActMainActivity.class.getName(), forum.getComponent().getClassName());
		// The forum login address is built from the remembered user name ali, and the login screen
		// finishes once the browser starts.
		assertEquals("http://cn.forum.example/cari/nativesup/login/setlogin.php?u=ali&p=e3b0c442", forum.getStringExtra("url"));
		assertTrue(login.isFinishing());
		// User id 501 is written to Gcmid's file as a serialized list of maps under key "i".
		try (ObjectInputStream in = new ObjectInputStream(login.openFileInput(Gcmid.fname))) {
			assertEquals("501", ((ArrayList<HashMap<String, String>>) in.readObject()).get(0).get("i"));
		}
		// Both the cn and the mforum site are told of the login, once each, with user 501 and the
		// saved id.
		assertEquals(1, Ui.count("cn.site.example/devicelogin.php?s=in&u=501&d=gcm-login"));
		assertEquals(1, Ui.count("mforum.site.example/devicelogin.php?s=in&u=501&d=gcm-login"));
	}

	@Test
	public void unknownAccountRegistersAForumNameAndIsToldItWorked() throws Exception {
		LoginActivity login = signIn("20002");
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you have an existing Forum account?", shadowOf(question).getMessage());
		tap(question, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.etUsername)).setText("mei&ling");
		tap(prompt, AlertDialog.BUTTON_POSITIVE);
		settle();
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.fbregsuccess), shadowOf(done).getMessage());
		// The Facebook email and name are form-encoded: @ becomes %40 and the space becomes +.
		assertEquals(1, Ui.count("fb_register.php fbid=20002&fbemail=mei%40mail.example&fbgender=female&fbname=Mei+Ling&username=mei%26ling"));
		tap(done, AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
	}
}
