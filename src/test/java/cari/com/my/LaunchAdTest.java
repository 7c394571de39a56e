/*
 * Robolectric tests of SplashActivity's launch advert under different remote-config texts for
 * CONFIG. launchWith puts a test's config text in place and saves Malay before building the splash
 * screen. After every test restoreConfig brings back an enabled advert with start time 0, so a
 * test that turns the advert off does not affect the next one.
 */
package cari.com.my;

import static cari.com.my.Ui.next;
import static cari.com.my.Ui.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J2: the launch ad from remote config on later launches. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdTest {
	private static final String CONFIG = "http://remoteconfig.stub.example/remoteconfig";

	@After
	public void restoreConfig() throws Exception {
		Ui.standIn(CONFIG, "launch_ads_enable=true\nlaunch_ads_starttime=0\n");
	}

	private SplashActivity launchWith(String config) throws Exception {
		Ui.standIn(CONFIG, config);
		Ui.savedLanguage(0);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		return splash;
	}

	@Test
	public void adInItsTimeShowsCountdownOpensItsLinkAndSkipOpensMain() throws Exception {
		// TRUE in capitals checks that the enable flag is matched regardless of case; start time 0
		// is long past, so the advert is due, and a duration of 3 gives the countdown on the skip
		// button.
		SplashActivity splash = launchWith("launch_ads_enable=TRUE\nlaunch_ads_starttime=0\nlaunch_ads_duration=3\n");
		Button skip = (Button) splash.findViewById(R.id.btSkip);
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertTrue(skip.getText().toString().startsWith("Skip"));
		splash.findViewById(R.id.imgadsdl).performClick();
		Intent ad = next(splash);
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals("https://mforum.portal.example/iklan.html", ad.getDataString());
		skip.performClick();
		// The main looper is run after the tap, so that work the skip queued there has finished
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NatMain.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void adOffOrNotYetStartedOpensMainAfterTheDelay() throws Exception {
		// One hour past now, in epoch seconds rather than milliseconds, so the advert's start time
		// has not yet been reached.
		String later = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
		for (String config : new String[] { "launch_ads_enable=false\n", "launch_ads_starttime=" + later + "\n" }) {
			SplashActivity splash = launchWith(config);
			assertEquals(View.GONE, splash.findViewById(R.id.btSkip).getVisibility());
			assertNull(next(splash));
			// Without an advert nothing starts at first; after 1200 ms of looper time NatMain has
			// started, so the launch delay falls within that span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			assertEquals(NatMain.class.getName(), next(splash).getComponent().getClassName());
		}
	}
}
