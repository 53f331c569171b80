/*
 * Stand-in for Firebase's FirebaseInstanceId, which no registry reachable here serves. There is
 * no push server here: the token is made once for this app instance and kept.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance = null;

	private String token = null;

	/** Null until a FirebaseApp is initialized, as with the real service. */
	public static FirebaseInstanceId getInstance() {
		// Firebase throws here instead of returning null.
		if (FirebaseApp.getDefaultApp() == null)
			return null;
		if (instance == null)
			instance = new FirebaseInstanceId();
		return instance;
	}

	public String getToken() {
		if (token == null)
			token = UUID.randomUUID().toString().replace("-", "");
		return token;
	}
}
