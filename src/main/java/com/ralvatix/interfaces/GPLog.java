package com.ralvatix.interfaces;

import android.util.Log;

/**
 * SDK log output, written to logcat under the tag "RALVATIX".
 */
public class GPLog {

	public static void pushLog(String message) {
		// Debug priority, with every SDK message under the same tag.
		Log.d("RALVATIX", message);
	}
}
