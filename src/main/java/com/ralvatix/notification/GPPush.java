/*
 * Central push helper with three jobs. It initialises Firebase and caches the push token under
 * REG_ID, and it schedules local notifications through AlarmManager to GPBroadcastReceiver. It
 * also builds and posts a notification from a Bundle, saving its fields as JSON under
 * "push_extras". receiveNotification later consumes that cached JSON when an activity opens: web
 * links go to a browser, other links go to the main listener, and then the cache entry is cleared.
 * initFirebase creates the default FirebaseApp that registerPushToken's
 * FirebaseInstanceId.getInstance relies on, so it is meant to run before initPush.
 */
package com.ralvatix.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvatix.core.GPBitmapUrl;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GPPush {

	/**
	 * Cache key that holds the last registered push token.
	 */
	public static final String REG_ID = "registration_id";

	private static final String NOTIFICATION_SERVICE = "notification";
	/**
	 * Every posted notification uses this one id, so a new notification replaces the one still
	 * shown instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void initPush(Context context) {
		if(context != null)
		{
			getRegistrationId(context);
			GPLog.pushLog("[GPPush] initPush");
			// The token is cached only when non-empty and a user object exists.
			registerPushToken();
		}
	}

	public static void initFirebase(Context context, String appId, String apiKey) {
        if(context != null)
        {
            GPLog.pushLog("[GPPush] initFirebase");
            GPLog.pushLog("[GPPush] context : " + context + " appId : " + appId);
            FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setApiKey(apiKey);
            // Passing options without a name initialises the default FirebaseApp.
            FirebaseApp.initializeApp(context, builder.build());

        }
	}

	public static void registerPushToken() {

        FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        GPLog.pushLog("[registerPushToken] FirebaseInstanceId instance : " + instance);
        if(instance == null)
        {
            GPLog.pushLog("[registerPushToken] FirebaseInstanceId instance is null");
            return;
        }

		// getToken can return null before a token has been generated. In that case nothing is
		// stored, and a later call is needed to register.
		String pushToken = FirebaseInstanceId.getInstance().getToken();
		GPLog.pushLog("[registerPushToken] pushToken : " + pushToken);
		if(pushToken != null && pushToken.length() > 0)
		{
			GPUser user = RALVATIX.getUser();
			if(user != null)
			{
				// The token is kept both on the in-memory user and in the cache under REG_ID.
				user.pushToken = pushToken;
				storeRegistrationId(pushToken);
			}
		}
	}

	private static void storeRegistrationId(String regid) {

		GPUtil.setCacheDataString( REG_ID, regid);
	}

	private static String getRegistrationId(Context context) {
		return GPUtil.getCacheDataString(REG_ID);
	}

	private static void registerInBackground( final Context context) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	private static void sendRegistrationIdToBackend() {
	}

	public static void receiveNotification(Activity activity) {
        GPLog.pushLog("[GPPush] receiveNotification - activity : " + activity);
        // sendNotification caches the posted notification's JSON under "push_extras"; an empty
        // string means there is nothing to handle.
        String json = GPUtil.getCacheDataString("push_extras");
            GPLog.pushLog("[GPPush] receiveNotification - json : " + json);
		// With no activity the cached extras are left in place, so a later call with an activity
		// can still handle them.
		if( activity == null ) {
            GPLog.pushLog( "[receiveNotification] activity is null.");
		}
		else if( json.length() > 0 )
		{
			try {
				// extra 정보가 들어있으면 처리해준다.
				JSONObject pushExtras = new JSONObject( json );
				if (pushExtras != null)
				{
					// getString throws JSONException for a missing key. The catch then skips all
					// handling and "push_extras" is not cleared.
					String linktype = pushExtras.getString("linktype");
					String linkurl = pushExtras.getString("linkurl");

					Context context = RALVATIX.getContext();
					// If no context is available the cache is not cleared, so the same extras are
					// handled again on the next call.
					if(context != null)
					{
                            GPLog.pushLog("[receiveNotification] linktype : " + linktype);
                            GPLog.pushLog("[receiveNotification] linkurl : " + linkurl);

							if (linktype.equals("web")) {
								if (linkurl.contains("http://") || linkurl.contains("https://")) {
                                    GPLog.pushLog("receiveNotification - web : " + linkurl);
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkurl));
									i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									context.startActivity(i);
									// The current activity finishes after the browser is launched.
									activity.finish();
								}
							} else {
                                // Any linktype other than "web", including the empty one from
                                // local alarms, goes here. Only a non-empty URL is passed on.
                                GPLog.pushLog("receiveNotification - app : " + linkurl);
								if(linkurl.length() > 0)
									RALVATIX.getMainListener().didReceivePushUrl(linkurl);
							}

							// 다시 들어올 수 없도록 한다.
							GPUtil.setCacheDataString("push_extras", "");
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// linkType 이 앱일 경우 스트링을 전달해줘야 한다.
	}

	// setAlarm : 알람요청, 브로드 캐스트, 노티피케이션 등록   이런 느낌으로 가능
		public static void sendNotification(int interval, String message) {

			// Schedules a one-shot local notification interval seconds from now. Nothing happens
			// without a RALVATIX context.
			Context context = RALVATIX.getContext();
			if(context != null)
			{
				// 원하는 시간
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		        Intent alarmIntent  = new Intent(context, GPBroadcastReceiver.class);

		        String title;
		        int stringId = context.getApplicationInfo().labelRes;
		        // labelRes 0 means the app label was given as a literal string rather than a
		        // resource, so nonLocalizedLabel is used.
		        title = stringId == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(stringId);

		        alarmIntent.putExtra("title",title);
		        alarmIntent.putExtra("message",message);
		        // The receiver compares this with "true" to choose the icon.
		        alarmIntent.putExtra("buildtype",String.valueOf(RALVATIX.isUnityBuild));

		        // Request code 0 with an unchanged Intent target means a new schedule reuses the
		        // same PendingIntent, so it replaces any earlier pending alarm from either
		        // overload; FLAG_UPDATE_CURRENT gives it this call's extras.
		        PendingIntent sender = PendingIntent.getBroadcast(context, 0,  alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		        // Calendar 객체 원하는 시간으로 초를 증가시킨다.
		        Calendar calendar = Calendar.getInstance();
		        // For example, interval 60 gives a trigger time one minute ahead. An interval of
		        // zero or less gives a time already past, which AlarmManager fires right away.
		        calendar.add(Calendar.SECOND, interval);

		        // RTC_WAKEUP uses wall-clock time and wakes the device. set() may be delivered
		        // inexactly on newer platform versions.
		        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		        GPLog.pushLog( "[sendNotification] interval : " + interval + " title : " + title + " message : " + message);

			}
		}

		// setAlarm : 알람요청, 브로드 캐스트, 노티피케이션 등록   이런 느낌으로 가능
		// sound 는 raw 에 넣을 파일명

		public static void sendNotification(int interval, String message, String sound) {

			// Same as the two-argument overload, but also names a raw resource file to play
			// instead of the default sound.
			Context context = RALVATIX.getContext();
			if(context != null)
			{
				// 원하는 시간
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		        Intent alarmIntent  = new Intent(context, GPBroadcastReceiver.class);

		        String title;
		        int stringId = context.getApplicationInfo().labelRes;
		        title = stringId == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(stringId);
		        alarmIntent.putExtra("title",title);
		        alarmIntent.putExtra("message",message);
		        // An empty name adds no "sound" extra, so the notification falls back to the
		        // default sound.
		        if(sound.isEmpty() == false)
		        {
		        	alarmIntent.putExtra("sound",sound);
		        }
		        alarmIntent.putExtra("buildtype",String.valueOf(RALVATIX.isUnityBuild));

		        // This uses the same request code and target as the other overload, so either
		        // schedule replaces a pending one from both.
		        PendingIntent sender = PendingIntent.getBroadcast(context, 0,  alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		        // Calendar 객체 원하는 시간으로 초를 증가시킨다.
		        Calendar calendar = Calendar.getInstance();
		        calendar.add(Calendar.SECOND, interval);

		        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		        GPLog.pushLog( "[sendNotification] interval : " + interval + " title : " + title + " message : " + message);

			}
		}

		/**
		 * Shared by GPBroadcastReceiver and GPFCMListener. It reads up to eight string fields from
		 * extras, caches them as JSON for receiveNotification, and posts a notification whose tap
		 * opens the app's launch activity.
		 */
		public static void sendNotification(Context context, Bundle extras, int iconID) {

            GPLog.pushLog("[sendNotification] sendNotification is started.");
			if( extras == null ) {
                GPLog.pushLog( "[sendNotification] extras is null.");
                return;
			}
			else if( context == null )
			{
                GPLog.pushLog( "[sendNotification] context is null.");
				return;
			}

			String packageName = context.getPackageName();
			// Tapping the notification launches this app's own launcher activity.
			Intent appLanchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

			// When the process was started by a broadcast or a push, no context may have been set
			// yet. This one is then stored for later RALVATIX.getContext callers.
			if(RALVATIX.getContext() == null) {
                GPLog.pushLog( "[sendNotification] RALVATIX context is null.");
				RALVATIX.setContext(context);
			}

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// The original Bundle travels with the launch intent in addition to the cached JSON.
			appLanchIntent.putExtra("extras", extras);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces
			// its extras, matching the single notification id.
			PendingIntent intent = PendingIntent.getActivity(context, 0, appLanchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String title = "";
			String msg = "";
			String ticker = "";
			String bigmsg = "";
			String bigimage = "";
			String linktype = "";
			String linkurl = "";
			String sound = "";

			JSONObject json = new JSONObject();

			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}
			if (extras.containsKey("msg")) {
				msg = extras.getString("msg");
			}
			if (extras.containsKey("ticker")) {
				ticker = extras.getString("ticker");
			}
			if (extras.containsKey("bigmsg")) {
				bigmsg = extras.getString("bigmsg");
			}
			if (extras.containsKey("bigimage")) {
				bigimage = extras.getString("bigimage");
			}
			if (extras.containsKey("linktype")) {
				linktype = extras.getString("linktype");
			}
			if (extras.containsKey("linkurl")) {
				linkurl = extras.getString("linkurl");
			}
			if (extras.containsKey("sound")) {
				sound = extras.getString("sound");
			}
			if (extras.containsKey("buildtype")) {
                extras.getString("buildtype");
			}

			// All eight fields are passed in, with "" for those the Bundle lacked.
			GPUtil.putStringToJSON(json, "title", title);
			GPUtil.putStringToJSON(json, "msg", msg);
			GPUtil.putStringToJSON(json, "ticker", ticker);
			GPUtil.putStringToJSON(json, "bigmsg", bigmsg);
			GPUtil.putStringToJSON(json, "bigimage", bigimage);
			GPUtil.putStringToJSON(json, "linktype", linktype);
			GPUtil.putStringToJSON(json, "linkurl", linkurl);
			GPUtil.putStringToJSON(json, "sound", sound);
			// receiveNotification reads this when the app is opened from the notification.
			GPUtil.setCacheDataString("push_extras", json.toString());

			NotificationCompat.Builder mBuilder = null;

			// 큰 메시지가 없으면 기본이 된다. 아이콘을 꼭 항상 넣어줘야 한다.
			if (bigmsg.length() <= 0) {
				// With no bigmsg the plain layout is used. Otherwise BigTextStyle shows the longer
				// text when the notification is expanded.
				mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(iconID)
						.setContentTitle(title)
						.setTicker(ticker)
						.setContentText(msg);
			} else {
				mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(iconID)
						.setContentTitle(title)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(bigmsg))
						.setTicker(ticker)
						.setContentText(msg);
			}

			mBuilder.setContentIntent(intent);

			if (sound.length() <= 0) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}
			else {
				Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + sound);
				mBuilder.setSound(alarmSound);
			}

			// The notification is removed once the user taps it.
			mBuilder.setAutoCancel(true);

			int currentapiVersion = Build.VERSION.SDK_INT;
			// From Lollipop onward a bright screen wake lock with ACQUIRE_CAUSES_WAKEUP turns the
			// screen on as the notification arrives.
			if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock
						(PowerManager.ACQUIRE_CAUSES_WAKEUP |
								PowerManager.ON_AFTER_RELEASE |
								PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
				//Acquire the lock
				wl.acquire(0);
			}

			if (bigimage.length() <= 0) {
				// 큰 이미지가 없으면 빌더를 사용한다.
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			} else {
				// 큰 이미지를 비트맵으로 다운받는다.
				Bitmap bitmap = GPBitmapUrl.getBitmapFromURL(bigimage);
				// BigPictureStyle wraps the already configured builder, so the icon, sound,
				// content intent and auto-cancel still apply to the expanded layout.
				NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle(mBuilder);
				notiStyle.bigPicture(bitmap)
					.setBigContentTitle(title)
					.setSummaryText(msg);
				// build() on the style produces the notification from the wrapped builder, posted
				// under the same single id.
				mNotificationManager.notify(NOTIFICATION_ID, notiStyle.build());
			}
            GPLog.pushLog( "[sendNotification] finished to send notification.");
		}


	}
