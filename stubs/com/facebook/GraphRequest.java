package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Graph API's "me" request: answers, on the main thread, with the profile of the
 * signed-in account as kept in stubs/com/facebook/accounts.tsv.
 */
public class GraphRequest {
	private final AccessToken token;
	private final GraphJSONObjectCallback callback;

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	/**
	 * This stub ignores the requested fields, unlike the Graph API, which returns only those; the
	 * answer always has id, first_name, last_name, email and gender.
	 */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					String[] a = AccessToken.account(token.getUserId());
					JSONObject me = new JSONObject().put("id", a[0]).put("first_name", a[1]).put("last_name", a[2])
							.put("email", a[3]).put("gender", a[4]);
					callback.onCompleted(me, new GraphResponse());
				} catch (Exception e) {
					callback.onCompleted(null, new GraphResponse());
				}
			}
		});
	}
}
