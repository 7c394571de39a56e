package cari.com.my;

import static cari.com.my.Ui.settle;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J9: search from NatMain; results page in, a query with no hit says so. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Hands a search intent to the activity that is already running, as when a query is submitted
	 * again, then waits for its request to be answered and posted back.
	 */
	private void search(ActivityController<SearchActivity> controller, String query) throws Exception {
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		settle();
	}

	@Test
	public void queryFromMainPagesInResultsAndANewQueryPagesAgain() throws Exception {
		Ui.savedLanguage(1);
		NatMain main = Robolectric.buildActivity(NatMain.class).setup().get();
		main.imgSearch.performClick();
		Intent open = Ui.next(main);
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, open).setup();
		SearchActivity activity = controller.get();

		search(controller, "最新");
		assertEquals(10, activity.lsData.size());
		assertEquals(View.GONE, activity.tvNoResult.getVisibility());
		for (int i = 0; i < 2; i++) {
			activity.rvList.scrollBy(0, 100000);
			settle();
		}
		assertEquals(12, activity.lsData.size());

		// The new query replaces the old list instead of appending: one more page gives 14, not 12
		// plus more, and row 0 is the new query's first hit.
		search(controller, "新闻");
		activity.rvList.scrollBy(0, 100000);
		settle();
		assertEquals(14, activity.lsData.size());
		assertEquals("最新新闻 1", activity.lsData.get(0).get("t"));
	}

	@Test
	public void searchThatStartsTheScreenRunsAndAFailedPageAddsNothing() throws Exception {
		Ui.savedLanguage(1);
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "最新")).setup().get();
		settle();
		assertEquals(10, activity.lsData.size());
		// Only the next request whose line contains this part fails, so the scroll's page request
		// gets no data and the 10 rows already shown stay as they are.
		Ui.outage("search.php data=2");
		activity.rvList.scrollBy(0, 100000);
		settle();
		assertEquals(10, activity.lsData.size());
	}

	@Test
	public void queryWithoutHitShowsNoResult() throws Exception {
		Ui.savedLanguage(0);
		// Built without an intent, so the query reaches the screen only through the new intent
		// that search sends.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		search(controller, "zzz");
		TextView label = controller.get().tvNoResult;
		assertEquals(View.VISIBLE, label.getVisibility());
		// The label joins the query, " - " and the noresult string of the saved language 0.
		assertEquals("zzz - " + controller.get().getString(R.string.noresult), label.getText().toString());
	}
}
