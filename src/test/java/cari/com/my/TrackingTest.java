package cari.com.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.time.Duration;

import mobile.tracking.engine.main.Analytics;
import mobile.tracking.engine.main.DBHelpter;
import mobile.tracking.engine.main.IA_Service;

/** J18 usage sessions and J19 the tracker's views and events, uploaded to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A fresh process: the engine is set up again by the Application, as at every start. */
	@Before
	public void freshProcess() {
		// Stopping first and then running onCreate again sets the engine up afresh for every test,
		// as at a new start of the app.
		Analytics.stopAnalytics();
		app.onCreate();
	}

	/** The app is used, then sent to the background; returns the upload service it starts. */
	private IA_Service useThenLeave(Runnable use) {
		ActivityController<AdsActivity> screen = Robolectric.buildActivity(AdsActivity.class).setup();
		use.run();
		screen.pause().stop();
		// Robolectric's paused main looper runs nothing by itself; advancing it 600 ms lets the
		// delayed work after leaving run and start the upload service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IA_Service.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(IA_Service.class, started).create().get();
	}

	/** One upload pass; returns the session JSON it posted. */
	private String upload(IA_Service service) throws Exception {
		// A snapshot of the log, so only the text this pass adds is taken as its request.
		String before = Ui.requests();
		service.uploadData(app);
		// The upload runs off the main thread, so this polls up to 100 times at 100 ms (about 10
		// s) for the log to grow, then waits 300 ms more before reading it.
		for (int i = 0; i < 100 && Ui.requests().equals(before); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		String posted = Ui.requests().substring(before.length());
		// Takes all text after the first json= and URL-decodes it, e.g. json=%7B%22session%22
		// becomes {"session".
		return URLDecoder.decode(posted.substring(posted.indexOf("json=") + 5).trim(), "UTF-8");
	}

	/**
	 * Wraps the checked InterruptedException so the sleep can be used inside a Runnable lambda.
	 */
	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Opens its own helper to count session rows in the given update state, closing both the
	 * cursor and the helper afterwards.
	 */
	private int sessionRows(int uploaded) {
		DBHelpter db = new DBHelpter(app);
		Cursor rows = db.selectStartTableByUpdateState(uploaded, false);
		int count = rows.getCount();
		rows.close();
		db.close();
		return count;
	}

	@Test
	public void sessionGoesUpWhenTheAppLeavesIsMarkedAndIsCleanedAfterTheThirdPass() throws Exception {
		// After the first pass no row is left in state 0 and some are in state 1; two more passes
		// remove the sent rows, and the service then stops itself.
		IA_Service service = useThenLeave(() -> { });
		String session = upload(service);
		assertTrue(session.startsWith("{\"session\":[{"));
		assertTrue(session.contains("\"ai\":{\"id\":\"cari.com.my\""));
		assertEquals(0, sessionRows(0));
		assertTrue(sessionRows(1) > 0);
		for (int pass = 2; pass <= 3; pass++) {
			service.uploadData(app);
			Thread.sleep(500);
		}
		assertEquals(0, sessionRows(1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void viewsAndEventsOfTheTrackerGoOutInTheNextUpload() throws Exception {
		// The 200 ms pauses put a gap between each start and end, so the view and the event have
		// separate start and end times when they go out in the upload.
		String session = upload(useThenLeave(() -> {
			TrackingApplication.tracker.sendStartView("home");
			TrackingApplication.tracker.sendStartEvent("Click", "share-1", "Share");
			pause(200);
			TrackingApplication.tracker.sendEndView("home");
			TrackingApplication.tracker.sendEndEvent("Click", "share-1", "Share");
			pause(200);
		}));
		assertTrue(session, session.contains("home"));
		assertTrue(session, session.contains("Share"));
	}

	@Test
	public void aRowThatCannotBeReadEndsOnlyItsOwnPass() throws Exception {
		// A viewTable row with empty times is added after the session. The pass that meets it is
		// given 500 ms, then the row is removed, and the next pass must still post a session: the
		// bad row ends only its own pass.
		IA_Service service = useThenLeave(() -> { });
		DBHelpter db = new DBHelpter(app);
		ContentValues broken = new ContentValues();
		broken.put("Name", "broken");
		broken.put("ViewStartTime", "");
		broken.put("ViewEndTime", "");
		broken.put("isUpdated", 0);
		db.getWritableDatabase().insert("viewTable", null, broken);
		service.uploadData(app);
		Thread.sleep(500);
		db.getWritableDatabase().delete("viewTable", "Name = ?", new String[] { "broken" });
		db.close();
		assertTrue(upload(service).startsWith("{\"session\":[{"));
	}

	@Test
	public void refusedTrackingIdLeavesTheRowsUnsent() throws Exception {
		TrackingApplication.analyst.getTracker("11111111-2222-3333-4444-555555555555");
		upload(useThenLeave(() -> { }));
		assertEquals(1, Ui.count("SessionInfo2 id=11111111-2222-3333-4444-555555555555"));
		assertTrue(sessionRows(0) > 0);
		assertEquals(0, sessionRows(1));
	}
}
