/*
 * Writes rows straight through DBHelpter, each carrying an AppStartTime one hour before now, and
 * reads columns back with raw SQL. It shows the helper stores that earlier time as given, and that
 * the end-time and duration updates find each row under it.
 */
package mobile.tracking.engine.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Rows queued in an earlier session keep its start time and are found and closed under it. */
@RunWith(RobolectricTestRunner.class)
public class SessionRowsTest {
	private final DBHelpter db = new DBHelpter(RuntimeEnvironment.getApplication());
	/**
	 * One hour (3,600,000 ms) before now, kept as text, the form in which column() reads it back.
	 */
	private final String earlier = String.valueOf(System.currentTimeMillis() - 3600000L);

	/**
	 * View and event start times are both 1000 ms, and isUpdated 0 marks the row as not yet sent.
	 */
	private HashMap<String, Object> row(String name, String type) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("Name", name);
		row.put("Action", name);
		row.put("Type", type);
		row.put("ViewStartTime", 1000L);
		row.put("EventStartTime", 1000L);
		row.put("AppStartTime", earlier);
		row.put("isRecordLocation", false);
		row.put("isUpdated", 0);
		return row;
	}

	private String column(String sql) {
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	@Test
	public void viewsAndEventsOfAnEarlierSessionAreStoredAndClosedUnderIt() {
		HashMap<String, Object> view = row("home", null);
		db.insertRecordToViewTableWithStartTime("t", view);
		assertEquals(earlier, column("SELECT AppStartTime FROM viewTable"));
		// true means the end-time update found the home row under the earlier start time.
		assertTrue(db.insertRecordToViewTableWithEndTime("t", "home", 2000L, view));

		HashMap<String, Object> click = row("share", "Click");
		db.insertRecordToEventTableWithStartTime("t", click);
		assertEquals(earlier, column("SELECT AppStartTime FROM eventTable"));
		assertTrue(db.insertRecordToEventTableWithEndTime("t", "Click", "share", "share", 2000L, click));

		db.insertRecordToEventTableWithStartTime("t", row("menu", "Button"));
		// The button row is matched under the earlier AppStartTime; its duration is end 1500 minus
		// start 1000, stored as 500.
		db.updateButtonEventDuration("Button", "", "", 1500L, earlier);
		assertEquals("500", column("SELECT Duration FROM eventTable WHERE Type = 'Button'"));
	}
}
