package cari.com.my;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command: starts the app under Robolectric as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName()
				+ ", tracker " + TrackingApplication.tracker);
	}
}
