package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook login button: a tap signs in, without asking, the account named by the
 * system property facebook.account (else the first one) of stubs/com/facebook/accounts.tsv.
 */
public class LoginButton extends Button {
	private final Set<String> permissions = new LinkedHashSet<String>();

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
	}

	public void setReadPermissions(String... names) {
		permissions.addAll(Arrays.asList(names));
	}

	public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
		// Unlike the SDK button, which opens a login screen and reports through the callback
		// manager, this stub ignores the manager and calls back at once on the tap.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LoginResult result = new LoginResult(AccessToken.signIn(System.getProperty("facebook.account"), permissions));
					LoginManager.getInstance().signedIn = true;
					callback.onSuccess(result);
				} catch (FacebookException e) {
					callback.onError(e);
				}
			}
		});
	}
}
