/*
 * Stand-in for Firebase's RemoteMessage, which no registry reachable here serves: the data pairs
 * of one delivered message.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data = new HashMap<>();

	/** Every string extra but the sender's "from" is a data pair. */
	public RemoteMessage(Bundle bundle) {
		for (String key : bundle.keySet()) {
			// Firebase also drops google.- and gcm.-prefixed keys.
			if (!key.equals("from") && bundle.get(key) instanceof String)
				data.put(key, bundle.getString(key));
		}
	}

	public Map<String, String> getData() {
		return data;
	}
}
