/*
 * Handles incoming Firebase messages by reading their data map, not the notification payload.
 * Eight known keys are copied into a Bundle, and each one is copied only when it is present and
 * non-empty. The Unity-build flag is then taken from the cached "UNITY_BUILD" value, and the
 * Bundle is posted through GPPush.sendNotification with this service as the Context. Each message
 * overwrites the global RALVATIX.isUnityBuild flag as a side effect.
 */
package com.ralvatix.notification;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvatix.R;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import java.util.Map;

public class GPFCMListener extends FirebaseMessagingService {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        GPLog.pushLog("[onMessageReceived] Received Message : " + remoteMessage.getData());

        // Control passes from here through receiveNotification to parseNotification without any
        // extra work.
        receiveNotification(remoteMessage);
    }

    private void receiveNotification(RemoteMessage remoteMessage) {
        parseNotification(remoteMessage);
    }

    private void parseNotification(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            // 데이터를 추출했으면, 푸시에서 직접 데이터를 가져온다.
            Map<String, String> data = remoteMessage.getData();
            // Defaults of "" mean that an absent key and an empty value end up the same, so the
            // length checks below skip both.
            String title = "";
            String msg = "";
            String ticker = "";
            String bigmsg = "";
            String bigimage = "";
            String linktype = "";
            String linkurl = "";
            String sound = "";

            if (data.get("title") != null && !data.get("title").isEmpty()) {
                title = data.get("title");
            }
            if (data.get("msg") != null && !data.get("msg").isEmpty()) {
                msg = data.get("msg");
            }
            if (data.get("ticker") != null && !data.get("ticker").isEmpty()) {
                ticker = data.get("ticker");
            }
            if (data.get("bigmsg") != null && !data.get("bigmsg").isEmpty()) {
                bigmsg = data.get("bigmsg");
            }
            if (data.get("bigimage") != null && !data.get("bigimage").isEmpty()) {
                bigimage = data.get("bigimage");
            }
            if (data.get("linktype") != null && !data.get("linktype").isEmpty()) {
                linktype = data.get("linktype");
            }
            if (data.get("linkurl") != null && !data.get("linkurl").isEmpty()) {
                linkurl = data.get("linkurl");
            }
            if (data.get("sound") != null && !data.get("sound").isEmpty()) {
                sound = data.get("sound");
            }

            // Only non-empty fields become Bundle entries. sendNotification then falls back to ""
            // for any key left out, so an absent "bigmsg" gives the plain layout and an absent
            // "sound" gives the default sound.
            Bundle extras = new Bundle();

            if (title.length() > 0) {
                extras.putString("title", title);
            }
            if (msg.length() > 0) {
                extras.putString("msg", msg);
            }
            if (ticker.length() > 0) {
                extras.putString("ticker", ticker);
            }
            if (bigmsg.length() > 0) {
                extras.putString("bigmsg", bigmsg);
            }
            if (bigimage.length() > 0) {
                extras.putString("bigimage", bigimage);
            }
            if (linktype.length() > 0) {
                extras.putString("linktype", linktype);
            }
            if (linkurl.length() > 0) {
                extras.putString("linkurl", linkurl);
            }
            if (sound.length() > 0) {
                extras.putString("sound", sound);
            }

            GPLog.pushLog("[parseNotification] extras : " + extras);

            // This path expects the cached marker to be "1". The alarm path in GPBroadcastReceiver
            // expects "true" in an intent extra instead.
            String buildType = GPUtil.getCacheDataString("UNITY_BUILD");
            GPLog.pushLog("[parseNotification] buildType : " + buildType);
            // A missing cache entry (null) or any value other than "1" selects the launcher icon.
            if(buildType != null && buildType.equals("1"))
            {
                RALVATIX.isUnityBuild = true;
            }
            else {
                RALVATIX.isUnityBuild = false;
            }
            GPLog.pushLog("[parseNotification] RALVATIX.isUnityBuild : " + RALVATIX.isUnityBuild);

            if (RALVATIX.isUnityBuild) {
                // The service itself is the Context, so sendNotification can also store it as
                // RALVATIX's context if none is set.
                GPPush.sendNotification(this, extras, R.drawable.app_icon);
            } else {
                GPPush.sendNotification(this, extras, R.mipmap.ic_launcher);
            }
        }
    }
}
