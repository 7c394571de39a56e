package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an analytics tracker: keeps the hits it is given, sends nothing out.
 */
public class Tracker {
	public final String trackingId;
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
		hits.add(hit);
	}
}
