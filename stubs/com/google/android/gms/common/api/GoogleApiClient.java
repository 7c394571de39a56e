package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for the Play services client: connects to nothing, remembers the action in view.
 */
public class GoogleApiClient {
	public boolean connected;
	public Object current;

	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
