/*
 * Robolectric test that starts AdsActivity, BombActivity and FollowActivity under each saved
 * language and reads back the action bar title.
 */
package cari.com.my;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J12: the Ads, Bomb and Follow screens take their titles from the saved language. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	private String title(Class<? extends AppCompatActivity> screen, int lang) {
		Ui.savedLanguage(lang);
		// The language is saved before the activity is built because onCreate reads it there; in
		// BombActivity and FollowActivity only 0 gives Malay, and 1 or any other value gives the
		// Chinese title.
		return Robolectric.buildActivity(screen).setup().get().getSupportActionBar().getTitle().toString();
	}

	@Test
	public void titlesFollowTheSavedLanguage() {
		assertEquals("Pengiklanan", title(AdsActivity.class, 0));
		assertEquals("广告查询", title(AdsActivity.class, 1));
		assertEquals("Kongsi Laporan Anda", title(BombActivity.class, 0));
		assertEquals("我要爆料", title(BombActivity.class, 1));
		assertEquals("Ikut Kami", title(FollowActivity.class, 0));
		assertEquals("关注我们", title(FollowActivity.class, 1));
	}
}
