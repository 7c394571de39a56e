/*
 * Detects when the whole app moves between foreground and background by counting activity resumes
 * and stops in static counters shared by every instance. A stop that brings the stop count level
 * with the resume count means no activity is left visible. Both counters then reset, the tracker
 * records an end time, and Analytics is told to check messages and stop its service. The next
 * resume records a start time and refreshes Analytics data. setTracker must run before the first
 * such transition, since tracker is used without a null check.
 */
package mobile.tracking.engine.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import mobile.tracking.engine.tracking.MobileTracker;

public class ActivityLifecycleHandler implements
		Application.ActivityLifecycleCallbacks {
	private static int resumed = 0;
	private static int stopped = 0;
	/**
	 * Only counted and logged; it takes no part in the background decision.
	 */
	private static int paused = 0;
	private static boolean isInBackground = false;

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		++paused;
		if (Config.getDebug())
			Log.v("IA", "onActivityPaused resumed:" + resumed + "stopped:"
					+ stopped + " paused:" + paused);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		++resumed;

		if (Config.getDebug())
			Log.v("IA", "onActivityResumed resumed:" + resumed + "stopped:"
					+ stopped + " paused:" + paused);

		// isInBackground starts false, so the very first resume at launch does not take this
		// branch.
		if (isInBackground) {
			isInBackground = false;
			Analytics.settingData();
			tracker.setAppStartTime();
			if (Config.getDebug()) {
				Log.v("IA", "App go to foreground");
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (Config.getDebug())
			Log.v("IA", "onActivityStarted resumed:" + resumed + "stopped:"
					+ stopped + " paused:" + paused);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		++stopped;
		if (Config.getDebug())
			Log.v("IA", "onActivityStopped resumed:" + resumed + "stopped:"
					+ stopped + " paused:" + paused);

		// Example: A resumes (1), B resumes (2), A stops (1 of 2, still foreground), B stops (2 of
		// 2, background, counters back to 0).
		if (stopped == resumed) {
			isInBackground = true;
			stopped = 0;
			resumed = 0;
			tracker.setAppEndTime();
			Analytics.checkMessageManager();
			Analytics.StopService();

			if (Config.getDebug()) {
				Log.v("IA", "App back into backgound");
			}
		}
	}

	private static MobileTracker tracker;

	public void setTracker(MobileTracker mobileTracker) {
		tracker = mobileTracker;
	}
}
