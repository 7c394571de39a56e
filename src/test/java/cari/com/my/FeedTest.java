package cari.com.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: a feed tab's pages come from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void firstTabListsTheFirstPageOfTheLatestFeed() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("cari.com.my", 0).edit()
				.putInt("prefLang", 1).putBoolean("first", false).commit();
		NatMain main = Robolectric.buildActivity(NatMain.class).setup().get();
		settle();
		FragBigPicList latest = (FragBigPicList) main.getFragmentManager().getFragments().get(0);
		assertEquals(10, latest.lsData.size());
		assertEquals("最新新闻 1", latest.lsData.get(0).get("t"));
		assertEquals("新闻", latest.lsData.get(0).get("cat"));
	}
}
