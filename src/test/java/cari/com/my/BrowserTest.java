/*
 * Robolectric test that follows the Malay main screen's forum button to the intent it starts, then
 * builds the browser from that intent and checks the address its web view last loaded.
 */
package cari.com.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10: the in-app browser shows the page of the "url" it is handed. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	@Test
	public void forumButtonOpensTheForumPageInTheBrowser() {
		Ui.savedLanguage(0);
		NatMain main = Robolectric.buildActivity(NatMain.class).setup().get();
		main.btForum.performClick();
		Intent open = Ui.next(main);
		// Passing the captured intent rather than a new one checks the hand-off of the url extra
		// between the two screens.
		ActMainActivity browser = Robolectric.buildActivity(ActMainActivity.class, open).setup().get();
		assertEquals("https://mforum.portal.example/forum.php?mod=forum&mobile=2",
				shadowOf(browser.webView).getLastLoadedUrl());
	}
}
