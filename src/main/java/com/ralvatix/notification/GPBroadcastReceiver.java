/*
 * Turns a scheduled local-alarm broadcast into a posted notification. It copies the title, message
 * and sound extras into a Bundle under the keys that GPPush.sendNotification reads. It adds a
 * fixed link URL, sets the shared RALVATIX.isUnityBuild flag from the "buildtype" extra, and picks
 * the small icon from that flag.
 */
package com.ralvatix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvatix.R;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

public class GPBroadcastReceiver extends BroadcastReceiver
{
	String INTENT_ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		GPLog.pushLog("[GPBroadcastReceiver] onReceive - context : " + context + " intent : " + intent);
		if (intent == null) {
			return;
		}

		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String sound = intent.getStringExtra("sound");
		String buildType = intent.getStringExtra("buildtype");

		Bundle extras = new Bundle();
		if (title != null && title.length() > 0) {
			extras.putString("title", title);
		}
		if (message != null && message.length() > 0) {
			// Stored under "msg" rather than "message" because sendNotification only reads "msg".
			extras.putString("msg", message);
		}
		if (sound != null && sound.length() > 0) {
			extras.putString("sound", sound);
		}

		extras.putString("linkurl", "linkUrl://localPush");
		GPLog.pushLog("[GPBroadcastReceiver] onReceive - extras : " + extras);

		GPLog.pushLog("[GPBroadcastReceiver] onReceive - buildType : " + buildType);
		// The alarm side writes String.valueOf(boolean), so only "true" matches. An absent extra
		// or "false" both clear the global flag.
		if(buildType != null && buildType.equals("true"))
		{
			RALVATIX.isUnityBuild = true;
		}
		else {
			RALVATIX.isUnityBuild = false;
		}
		GPLog.pushLog("[GPBroadcastReceiver] onReceive - RALVATIX.isUnityBuild : " + RALVATIX.isUnityBuild);


		if (RALVATIX.isUnityBuild) {
			GPPush.sendNotification(context, extras, R.drawable.app_icon);
		} else {
			GPPush.sendNotification(context, extras, R.mipmap.ic_launcher);
		}

	    GPLog.pushLog( "[GPBroadcastReceiver] onReceive - onReceive - message : " + message );
	}
}
