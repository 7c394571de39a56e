package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for an app-indexing action: what was viewed, kept and sent nowhere.
 */
public class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public final String type, name;
	public final Uri webUrl, appUri;

	private Action(String type, String name, Uri webUrl, Uri appUri) {
		this.type = type;
		this.name = name;
		this.webUrl = webUrl;
		this.appUri = appUri;
	}

	public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
		return new Action(type, name, webUrl, appUri);
	}
}
