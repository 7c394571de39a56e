package cari.com.my;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3: NatMain's tabs and drawer follow the saved language. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private NatMain open(int lang) {
		RuntimeEnvironment.getApplication().getSharedPreferences("cari.com.my", 0).edit()
				.putInt("prefLang", lang).putBoolean("first", false).commit();
		return Robolectric.buildActivity(NatMain.class).setup().get();
	}

	@Test
	public void malayGivesNineTabsAndMalayDrawer() {
		NatMain main = open(0);
		ViewGroup strip = (ViewGroup) main.slideTabs.getChildAt(0);
		assertEquals(9, strip.getChildCount());
		assertEquals("Kolumnis", ((android.widget.TextView) strip.getChildAt(7)).getText().toString());
		assertEquals("Carian", main.nav_search.getTitle().toString());
		assertEquals("Utama", main.btHome.getText().toString());
	}

	@Test
	public void chineseGivesFifteenTabsAndChineseDrawer() {
		NatMain main = open(1);
		assertEquals(15, ((ViewGroup) main.slideTabs.getChildAt(0)).getChildCount());
		assertEquals("搜索文章", main.nav_search.getTitle().toString());
		assertEquals("论坛", main.btForum.getText().toString());
	}
}
