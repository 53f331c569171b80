package com.ralvatix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvatix.interfaces.GPLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image for the big-picture notification style.
 */
public class GPBitmapUrl {

	/**
	 * Returns null when the download or the decoding fails.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			// decodeStream returns null for a body it cannot decode, so a non-image answer also
			// gives null, without an exception.
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return bitmap;
		} catch (Exception e) {
			GPLog.pushLog("[getBitmapFromURL] " + e);
			return null;
		}
	}
}
