/*
 * Robolectric tests for the paged news feed of the Chinese main screen. Helpers open NatMain,
 * switch the pager to a tab and fetch its FragBigPicList, scroll its list past the end to ask for
 * the next page, and fire the pull-to-refresh listener directly. The assertions follow the feed's
 * size, its nomore flag and its swipe state through the first load, later pages, the end of data,
 * failed pages and a refresh.
 */
package cari.com.my;

import static cari.com.my.Ui.next;
import static cari.com.my.Ui.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** J4: the news feed tabs of NatMain, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private NatMain openChinese() throws Exception {
		Ui.savedLanguage(1);
		NatMain main = Robolectric.buildActivity(NatMain.class).setup().get();
		settle();
		return main;
	}

	private FragBigPicList tab(NatMain main, int position) throws Exception {
		main.viewPager.setCurrentItem(position);
		settle();
		return (FragBigPicList) main.getFragmentManager().getFragments().get(position);
	}

	private void scrollToEnd(FragBigPicList feed) throws Exception {
		// 100000 px is far past any loaded list, so the last row comes into view whatever the row
		// height, which is what makes the feed ask for its next page.
		feed.rvList.scrollBy(0, 100000);
		settle();
	}

	private void pullToRefresh(FragBigPicList feed) throws Exception {
		feed.swipe.setRefreshing(true);
		// setRefreshing(true) only shows the spinner and does not call the listener, which
		// otherwise runs only after a user's drag, so the private mListener field is read by
		// reflection and onRefresh is called here. This ties the test to that field name in the
		// support library.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.swipe)).onRefresh();
		settle();
	}

	@Test
	public void pagesLoadOnScrollUntilEndAndAgainAfterPullToRefresh() throws Exception {
		FragBigPicList latest = tab(openChinese(), 0);
		assertEquals(10, latest.lsData.size());
		assertEquals("最新新闻 1", latest.lsData.get(0).get("t"));
		assertEquals("新闻", latest.lsData.get(0).get("cat"));
		scrollToEnd(latest);
		// 10 rows from the first page plus 2 from the second make 12.
		assertEquals(12, latest.lsData.size());
		scrollToEnd(latest);
		// The next scroll finds no more data: nomore turns true and the size stays at 12.
		assertTrue(latest.nomore);
		assertEquals(12, latest.lsData.size());

		int secondPages = Ui.count("article_latest.php?data=2");
		pullToRefresh(latest);
		scrollToEnd(latest);
		assertEquals(12, latest.lsData.size());
		// One more than the figure taken before the refresh: the refresh cleared nomore, so the
		// end scroll asked for the second page again, and the list was rebuilt to 12 rather than
		// growing to 22.
		assertEquals(secondPages + 1, Ui.count("article_latest.php?data=2"));
	}

	@Test
	public void failedPagesAddNothingAndPullToRefreshLoadsAfterAFailedStart() throws Exception {
		Ui.outage("article_latest.php?data=1&");
		FragBigPicList latest = tab(openChinese(), 0);
		assertEquals(0, latest.lsData.size());
		pullToRefresh(latest);
		// After a failed start the feed is empty, so the refresh has to load the first page
		// itself, and it must also turn the spinner off.
		assertEquals(10, latest.lsData.size());
		assertFalse(latest.swipe.isRefreshing());
		Ui.outage("article_latest.php?data=2");
		scrollToEnd(latest);
		// A failed later page leaves the 10 rows as they were, neither cleared nor doubled.
		assertEquals(10, latest.lsData.size());
	}

	@Test
	public void rowAndCategoryTapsOpenTheArticleOrTheList() throws Exception {
		NatMain main = openChinese();
		RecyclerView rows = tab(main, 0).rvList;
		rows.getChildAt(0).performClick();
		Intent article = next(main);
		assertEquals(ActMainActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("https://cn.portal.example/article-1.html", article.getStringExtra("url"));
		// The category label inside a row has its own click target: it opens ListActivity for
		// category 169 instead of the article.
		rows.getChildAt(0).findViewById(R.id.tvcat).performClick();
		Intent category = next(main);
		assertEquals(ListActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("169", category.getStringExtra("c"));

		FragBigPicList hottest = tab(main, 1);
		hottest.rvList.scrollToPosition(2);
		settle();
		// scrollToPosition comes first so that the row at position 2 is laid out;
		// findViewHolderForAdapterPosition returns null for a row that has no view.
		hottest.rvList.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent list = next(main);
		assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("421", list.getStringExtra("c"));
	}

	@Test
	public void categoryButtonListsSubcategoriesAndOpensOne() throws Exception {
		Ui.outage("catid=525");
		NatMain failed = openChinese();
		tab(failed, 2).fab.performClick();
		// In this first NatMain the category button starts no screen at all; the second NatMain
		// then shows the list normally.
		assertEquals(null, next(failed));
		NatMain main = openChinese();
		FragBigPicList hot = tab(main, 2);
		hot.fab.performClick();
		settle();
		Ui.tapPopupItem(1);
		Intent list = next(main);
		assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("601", list.getStringExtra("c"));
		// Popup item 1 is sub-category 601 titled 国际, and both travel on to ListActivity as the
		// extras "c" and "t".
		assertEquals("国际", list.getStringExtra("t"));
	}
}
