package com.facebook;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

/**
 * Stand-in for a Facebook access token: the signed-in account's id and the permissions asked for.
 * The accounts are kept in stubs/com/facebook/accounts.tsv.
 */
public class AccessToken {
	private final String userId;
	private final Set<String> permissions;

	AccessToken(String userId, Set<String> permissions) {
		this.userId = userId;
		this.permissions = permissions;
	}

	/** Signs in the account with that id, or the first one when id is null. */
	public static AccessToken signIn(String id, Set<String> permissions) {
		return new AccessToken(account(id)[0], permissions);
	}

	static String[] account(String id) {
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/com/facebook/accounts.tsv"), StandardCharsets.UTF_8)) {
				String[] a = line.split("\t");
				if (!line.startsWith("#") && (id == null || a[0].equals(id)))
					return a;
			}
		} catch (java.io.IOException e) {
			throw new FacebookException(e.toString());
		}
		throw new FacebookException("no such account: " + id);
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public String getToken() {
		return "token-" + userId;
	}
}
