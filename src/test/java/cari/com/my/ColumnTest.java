/*
 * Robolectric tests that walk the columnist screens in order: tab 7 of the Malay main screen, its
 * floating button's popup, the writers' grid in ColAuthorOnlyActivity and one writer's
 * ColListActivity. Each screen is checked through the data lists it fills (lsData, lsGridData) and
 * the extras of the intent it starts. The extras asserted in one test are the ones the next test
 * builds by hand, so the three tests together cover the whole path.
 */
package cari.com.my;

import static cari.com.my.Ui.next;
import static cari.com.my.Ui.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** J5 the Malay columnist tab, J6 the columnist grid, J7 a columnist's articles. */
@RunWith(RobolectricTestRunner.class)
public class ColumnTest {
	/**
	 * The grid address that the column tab hands to ColAuthorOnlyActivity as extra "u"; the second
	 * test starts the grid with this same value.
	 */
	static final String GRID = "https://mforum.portal.example/portal/nativesup/m/col/cachec2.php";

	@Test
	public void columnistTabListsColumnsAndItsButtonOpensTheWriters() throws Exception {
		Ui.savedLanguage(0);
		Ui.outage("cat=129&data=2");
		NatMain main = Robolectric.buildActivity(NatMain.class).setup().get();
		main.viewPager.setCurrentItem(7);
		settle();
		// Position 7 in the Malay pager is the Kolumnis tab, whose fragment is a
		// FragBigPicList_MalayColumn with its own floating button.
		FragBigPicList_MalayColumn column = (FragBigPicList_MalayColumn) main.getFragmentManager().getFragments().get(7);
		assertEquals("Kolum: ekonomi", column.lsData.get(0).get("t"));
		assertEquals(2, column.lsData.size());
		column.fab.performClick();
		settle();
		Ui.tapPopupItem(0);
		Intent writers = next(main);
		assertEquals(ColAuthorOnlyActivity.class.getName(), writers.getComponent().getClassName());
		assertEquals(GRID, writers.getStringExtra("u"));
		assertEquals("Penulis Kolum", writers.getStringExtra("t"));
	}

	@Test
	public void gridShowsTheWritersAndOpensTheirColumnOrPage() throws Exception {
		Intent start = new Intent().putExtra("u", GRID).putExtra("t", "Penulis Kolum");
		ColAuthorOnlyActivity grid = Robolectric.buildActivity(ColAuthorOnlyActivity.class, start).setup().get();
		settle();
		GridView gv = (GridView) grid.findViewById(R.id.gvData);
		assertEquals(3, gv.getAdapter().getCount());
		assertEquals("Ahmad", grid.lsGridData.get(0).get("t"));
		// performItemClick with a null view still reaches the grid's item listener with the
		// position and id given.
		gv.performItemClick(null, 0, 0);
		Intent column = next(grid);
		assertEquals(ColListActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("135", column.getStringExtra("c"));
		assertEquals("Ahmad", column.getStringExtra("a"));
		assertEquals("Kolum Ekonomi", column.getStringExtra("t"));
		assertEquals("Ekonomi dan masyarakat", column.getStringExtra("summ"));
		// The writer at position 2 opens a web address through a "url" extra, not a column with
		// the c, a, t and summ extras.
		gv.performItemClick(null, 2, 2);
		assertEquals("https://mforum.portal.example/khas.html", next(grid).getStringExtra("url"));
	}

	@Test
	public void columnShowsItsWriterAndArticlesAndShares() throws Exception {
		Intent start = new Intent().putExtra("c", "135").putExtra("a", "Ahmad").putExtra("t", "Kolum Ekonomi")
				.putExtra("p", "https://img.stub.example/col1.jpg").putExtra("summ", "Ekonomi dan masyarakat");
		Ui.outage("cat=135&data=2");
		ColListActivity list = Robolectric.buildActivity(ColListActivity.class, start).setup().get();
		settle();
		assertEquals("Ahmad", ((TextView) list.findViewById(R.id.tvlistColAuthor)).getText().toString());
		assertEquals("Ekonomi dan masyarakat", ((TextView) list.findViewById(R.id.tvlistColSumm)).getText().toString());
		assertEquals(2, list.lsData.size());
		assertEquals("Rencana Ahmad 1", list.lsData.get(0).get("t"));
		list.onOptionsItemSelected(new RoboMenuItem(R.id.listmenushare));
		Intent share = next(list).getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the Malay forum list address for category 135, written without a
		// scheme, so this pins the exact text the share menu produces.
		assertEquals("mforum.newsportal.example/portal.php?mod=list&catid=135", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
