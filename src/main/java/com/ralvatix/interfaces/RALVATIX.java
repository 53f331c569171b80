package com.ralvatix.interfaces;

import android.content.Context;

import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;

/**
 * Static SDK state. A game sets isUnityBuild and pushAlertMessage, then calls init at start and
 * setUser after its own sign-in.
 */
public class RALVATIX {

	public static String pushAlertMessage = "";
	public static boolean isUnityBuild = false;

	private static Context mContext = null;
	private static GPMainListener mMainListener = null;
	private static GPDevice mDevice = null;
	private static GPUser mUser = null;
	private static String mGameKey = "";
	private static String mPlatformBaseUrl = "";

	/**
	 * Set isUnityBuild before this call, because init caches the flag and later changes never
	 * reach the cache.
	 */
	public static void init(Context context, String gameKey, String platformBaseUrl, GPMainListener listener) {
		mContext = context;
		mGameKey = gameKey;
		mPlatformBaseUrl = platformBaseUrl;
		mMainListener = listener;
		// Built here, so the device language is the one current at init.
		mDevice = new GPDevice();
		// An FCM push, which may arrive before the game starts, reads the build type from here.
		GPUtil.setCacheDataString("UNITY_BUILD", isUnityBuild ? "1" : "0");
	}

	/**
	 * Null before init, and the cache helpers then store nothing and read "".
	 */
	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static GPMainListener getMainListener() {
		return mMainListener;
	}

	public static GPDevice getDevice() {
		return mDevice;
	}

	public static String getPlatformBaseUrl() {
		return mPlatformBaseUrl;
	}

	public static String getGameKey() {
		return mGameKey;
	}

	public static GPUser getUser() {
		return mUser;
	}

	/**
	 * The SDK keeps this same object, so fields it fills later, such as pushToken, are visible to
	 * the game.
	 */
	public static void setUser(GPUser user) {
		mUser = user;
	}
}
