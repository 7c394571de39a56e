package com.facebook.login;

/**
 * Stand-in for the Facebook login manager: keeps whether an account is signed in.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	public boolean signedIn;

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		signedIn = false;
	}
}
