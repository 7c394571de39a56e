/*
 * Application subclass that, when the process starts and before any activity is created, gets the
 * tracking engine's Analytics instance and a tracker for a fixed identifier, and keeps both in
 * static fields.
 */
package cari.com.my;

import android.app.Application;

import mobile.tracking.engine.main.Analytics;
import mobile.tracking.engine.tracking.MobileTracker;

public class TrackingApplication extends Application {

	static Analytics analyst;
	static MobileTracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		analyst=Analytics.getInstance(this);
		tracker=analyst.getTracker("00000000-0000-0000-0000-000000000000");
	}
}
