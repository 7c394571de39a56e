/*
 * Robolectric tests of ListActivity opened under Chinese with a category id "c" and a title "t".
 * The first test covers the rows, a sub-list and the share text for category 600. The second opens
 * the id "offer", whose feed yields a single row.
 */
package cari.com.my;

import static cari.com.my.Ui.next;
import static cari.com.my.Ui.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** J8: a category list, the "offer" feed and the share menu. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	private ListActivity open(String c) throws Exception {
		Ui.savedLanguage(1);
		ListActivity list = Robolectric.buildActivity(ListActivity.class,
				new Intent().putExtra("c", c).putExtra("t", "本地")).setup().get();
		settle();
		return list;
	}

	@Test
	public void categoryListsItsRowsWhichOpenTheArticleOrAnotherListAndShares() throws Exception {
		Ui.outage("cat=600&data=2");
		ListActivity list = open("600");
		// The title comes straight from the "t" extra.
		assertEquals("本地", list.getSupportActionBar().getTitle());
		assertEquals(2, list.lsData.size());
		RecyclerView rows = list.rvList;
		rows.getChildAt(0).performClick();
		assertEquals(ActMainActivity.class.getName(), next(list).getComponent().getClassName());
		// The second row belongs to sub-category 601 and opens another ListActivity instead of the
		// browser.
		rows.getChildAt(1).performClick();
		Intent sub = next(list);
		assertEquals(ListActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("601", sub.getStringExtra("c"));
		list.onOptionsItemSelected(new RoboMenuItem(R.id.listmenushare));
		// The share intent is a chooser, so the shared text sits in the target intent stored under
		// EXTRA_INTENT.
		Intent share = next(list).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://cn.board.example/portal.php?mod=list&catid=600", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void offerFeedComesFromItsOwnList() throws Exception {
		ListActivity list = open("offer");
		assertEquals(1, list.lsData.size());
		assertEquals("好康 优惠券", list.lsData.get(0).get("t"));
	}
}
