/*
 * Checks that Robolectric builds the manifest's TrackingApplication and that starting it leaves
 * Config.tracking_id at the id the test expects.
 */
package mobile.tracking.engine.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cari.com.my.TrackingApplication;

@RunWith(RobolectricTestRunner.class)
public class TrackingStartTest {

	@Test
	public void manifestApplicationCreatesTrackerWithItsTrackingId() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TrackingApplication);
		assertEquals("00000000-0000-0000-0000-000000000000", Config.tracking_id);
	}
}
