/*
 * Detects foreground and background moves by debouncing pauses. Each pause schedules a check
 * CHECK_DELAY ms later, and a resume cancels it, so moving from one activity to the next does not
 * count as leaving the app. If the check finds the app still paused, it records an end time, stops
 * the Analytics service and schedules an alarm with Config's interval. A resume after background,
 * including the first one, records a start time and refreshes Analytics data. State is per
 * instance except tracker, which setTracker must fill first.
 */
package mobile.tracking.engine.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import mobile.tracking.engine.tracking.MobileTracker;

public class ActivityLifecycleHandler1 implements
		Application.ActivityLifecycleCallbacks {
	private static final long CHECK_DELAY = 500;
	private boolean foreground = false, paused = true;
	/**
	 * Built in the field initializer, so the handler binds to the looper of the thread that
	 * constructs this object.
	 */
	private Handler handler = new Handler();
	private Runnable check;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		paused = true;
		if (check != null)
			handler.removeCallbacks(check);
		// Any earlier pending check is dropped first, so only the newest pause is judged.
		handler.postDelayed(check = new Runnable() {
			@Override
			public void run() {
				if (foreground && paused) {
					foreground = false;
					tracker.setAppEndTime();
					Analytics.checkMessageManager();
					Analytics.StopService();
					Analytics.initAlarmManager(Config.getInterval());
					Log.v("IA", "went background");

				} else {
					Log.v("IA", "still foreground");
					    

				}
			}
		}, CHECK_DELAY);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.v("IA", "activity:" + activity.getClass().getSimpleName());
		paused = false;
		boolean wasBackground = !foreground;
		foreground = true;

		if (check != null)
			handler.removeCallbacks(check);

		if (wasBackground) {
			Analytics.settingData();
			tracker.setAppStartTime();
			Log.v("IA", "went foreground");
		} else {
			Log.v("IA", "still foreground");
			                   
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
		
	}

	@Override
	public void onActivityStopped(Activity activity) {

		
	}
	private static MobileTracker tracker;
	public void setTracker (MobileTracker mobileTracker)
	{
		tracker = mobileTracker;
	}
}
