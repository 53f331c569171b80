/*
 * Stand-in for Firebase's FirebaseApp, which no registry reachable here serves: keeps the one
 * default app that initializeApp creates.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp defaultApp = null;

	public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
		// A repeat call replaces it; Firebase throws.
		defaultApp = new FirebaseApp();
		return defaultApp;
	}

	/** Null until initializeApp has run. */
	public static FirebaseApp getDefaultApp() {
		return defaultApp;
	}
}
