/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: UnitySendMessage logs
 * the call under the tag "UnityPlayer" so a run can read what the game object got.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
	}
}
