package com.ralvatix.core;

import android.content.Context;

import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache, text and JSON helpers shared by the SDK.
 */
public class GPUtil {

	/**
	 * Every cache read and write uses this one file, so a new name would lose the stored values.
	 */
	private static final String CACHE_NAME = "ralvatix_cache";

	/**
	 * Writes to the app's SharedPreferences; nothing is stored before the SDK has a context.
	 */
	public static void setCacheDataString(String key, String value) {
		Context context = RALVATIX.getContext();
		if(context != null)
			context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * A missing key, or no SDK context, gives "" so callers can check length() safely.
	 */
	public static String getCacheDataString(String key) {
		Context context = RALVATIX.getContext();
		if(context == null)
			return "";
		return context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static int getLines(String text) {
		// A limit of -1 keeps trailing empty pieces, so "a\n" counts 2 lines and "" counts 1.
		return text.split("\n", -1).length;
	}

	public static void putStringToJSON(JSONObject json, String key, String value) {
		// A failed put is only logged, and the key is left unset.
		try {
			json.put(key, value);
		} catch (JSONException e) {
			GPLog.pushLog("[putStringToJSON] " + e);
		}
	}
}
