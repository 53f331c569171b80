/*
 * Stand-in for Firebase's FirebaseMessagingService, which no registry reachable here serves. The
 * push service delivers a message as a MESSAGING_EVENT intent; its extras become a RemoteMessage.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null)
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}
