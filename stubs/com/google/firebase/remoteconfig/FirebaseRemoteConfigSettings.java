package com.google.firebase.remoteconfig;

/**
 * Stand-in for the remote-config settings; none of them change the stand-in.
 */
public class FirebaseRemoteConfigSettings {

	public static class Builder {
		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings();
		}
	}
}
