package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for app indexing: start and end are recorded on the client, nothing is sent.
 */
public class AppIndex {
	public static final Object API = "AppIndex.API";
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static class AppIndexApi {
		public void start(GoogleApiClient client, Action action) {
			client.current = action;
		}

		public void end(GoogleApiClient client, Action action) {
			client.current = null;
		}
	}
}
