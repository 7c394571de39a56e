/*
 * Robolectric tests of NatMain's language-dependent layout and of its navigation. open saves the
 * language with first set to false, then builds NatMain. The tests count the tab strip's children,
 * check drawer and button texts, open drawer items, press back twice and start NatMain with a url
 * extra.
 */
package cari.com.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
		// The first child of SlidingTabLayout is its strip of tab TextViews, so its child count is
		// the number of tabs: 9 in Malay and 15 in Chinese.
		ViewGroup strip = (ViewGroup) main.slideTabs.getChildAt(0);
		assertEquals(9, strip.getChildCount());
		assertEquals("Kolumnis", ((android.widget.TextView) strip.getChildAt(7)).getText().toString());
		// The tab's own click listener moves the pager, with no swipe involved.
		strip.getChildAt(3).performClick();
		assertEquals(3, main.viewPager.getCurrentItem());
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

	@Test
	public void drawerItemsOpenTheirScreensAUrlOpensTheBrowserAndBackTwiceExits() {
		NatMain main = open(1);
		main.nav.getMenu().performIdentifierAction(R.id.nav_offer, 0);
		Intent offer = Ui.next(main);
		assertEquals(ListActivity.class.getName(), offer.getComponent().getClassName());
		// The drawer's offer item reuses ListActivity, with the id "offer" in place of a category
		// number.
		assertEquals("offer", offer.getStringExtra("c"));
		main.nav.getMenu().performIdentifierAction(R.id.nav_preferences, 0);
		assertEquals(CustSettings.class.getName(), Ui.next(main).getComponent().getClassName());

		// The first back press does not close the screen; only the second does.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// A url extra on NatMain's own intent makes it start the browser with the same address at
		// once.
		NatMain linked = Robolectric.buildActivity(NatMain.class,
				new Intent().putExtra("url", "https://cn.portal.example/article-2.html")).setup().get();
		Intent article = Ui.next(linked);
		assertEquals(ActMainActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("https://cn.portal.example/article-2.html", article.getStringExtra("url"));
	}
}
