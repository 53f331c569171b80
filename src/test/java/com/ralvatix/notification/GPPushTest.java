/*
 * Checks push handling. The token is registered only after initFirebase, a later local push
 * replaces the pending one, and FCM messages delivered to GPFCMListener build notifications with
 * big text or a big picture. The small icon follows the build type cached at init, and a tapped
 * link is handed to the game or opened in a browser. Each test starts a game activity with a
 * resolvable launcher and an SDK whose listener collects pushed URLs.
 */
package com.ralvatix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvatix.R;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPMainListener;
import com.ralvatix.interfaces.RALVATIX;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GPPushTest {

	/**
	 * Filled by didReceivePushUrl, so tests can count how often a link reached the game.
	 */
	final List<String> pushUrls = new ArrayList<>();
	Activity game;
	/**
	 * The same instance is set on the SDK, so the test can read the pushToken that initPush writes
	 * into it.
	 */
	GPUser user = new GPUser();

	@Before
	public void startGame() throws Exception {
		game = Robolectric.setupActivity(Activity.class);
		// The host app's launcher activity, which the notification's tap intent opens.
		ComponentName launcher = new ComponentName(game, "com.game.MainActivity");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		// Static and flipped by one test; init caches it as UNITY_BUILD, which decides the icon.
		RALVATIX.isUnityBuild = false;
		RALVATIX.init(game, "77", "http://127.0.0.1:8080", new GPMainListener() {
			public void didAgreedTerms() {}
			public void didAgreedTermsAndNightPush() {}
			public void didReceivePushUrl(String url) { pushUrls.add(url); }
		});
		RALVATIX.setUser(user);
	}

	/**
	 * Every push is posted under the one NOTIFICATION_ID, so this returns the latest.
	 */
	private Notification posted() {
		return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GPPush.NOTIFICATION_ID);
	}

	/**
	 * Arguments alternate key and value: deliver("title", "Event", "msg", "Starts now") puts two
	 * extras, and an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private Notification deliver(String... pairs) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
		for (int i = 0; i < pairs.length; i += 2)
			intent.putExtra(pairs[i], pairs[i + 1]);
		// The listener service is created and sent the message intent as FCM would deliver it.
		Robolectric.buildService(GPFCMListener.class, intent).create().startCommand(0, 1);
		return posted();
	}

	@Test
	public void tokenIsRegisteredOnlyAfterInitFirebase() {
		// Before initFirebase no token is registered; after it, the token matches
		// FirebaseInstanceId and is also cached under REG_ID.
		GPPush.initPush(game);
		assertEquals("", user.pushToken);

		GPPush.initFirebase(game, "1:77:android:0", "key");
		GPPush.initPush(game);
		String token = FirebaseInstanceId.getInstance().getToken();
		assertFalse(token.isEmpty());
		assertEquals(token, user.pushToken);
		assertEquals(token, GPUtil.getCacheDataString(GPPush.REG_ID));
	}

	@Test
	public void laterLocalPushReplacesTheEarlierAndPostsItsOwnMessage() throws Exception {
		// A 60-second push followed by a 30-second one leaves a single RTC_WAKEUP alarm due about
		// 30000 ms after the second call, within a 2000 ms tolerance.
		GPPush.sendNotification(60, "first");
		long before = System.currentTimeMillis();
		GPPush.sendNotification(30, "second", "bell");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(before + 30000, alarm.getTriggerAtMs(), 2000);

		// The fired alarm posts the second message titled "RALVATIX", with the sound named by the
		// third argument and ic_launcher as the icon for a non-Unity build.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = posted();
		assertEquals("RALVATIX", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("android.resource://com.ralvatix/raw/bell", notification.sound.toString());
		assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("second", tap.getBundleExtra("extras").getString("msg"));

		// Opening the app from it hands the local link to the game, once.
		GPPush.receiveNotification(game);
		// The pending local link is used up by the first call, so the two calls give one URL.
		GPPush.receiveNotification(game);
		assertEquals(List.of("linkUrl://localPush"), pushUrls);
	}

	@Test
	public void fcmMessageWithBigTextUsesTheNativeIcon() {
		// bigmsg turns into big-text style, and ticker becomes the ticker text.
		Notification notification = deliver("title", "Event", "msg", "Starts now", "ticker", "New event",
				"bigmsg", "Double rewards all weekend");
		assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Starts now", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("New event", notification.tickerText.toString());
		assertEquals("Double rewards all weekend", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
	}

	@Test
	public void fcmMessageDownloadsTheBigImageAndUsesTheUnityIcon() throws Exception {
		// The flag is true only during init, so "1" is cached; the later reset shows the
		// notification's icon comes from the cache, not the field.
		RALVATIX.isUnityBuild = true;
		RALVATIX.init(game, "77", "http://127.0.0.1:8080", null);
		RALVATIX.isUnityBuild = false;

		// A real PNG is served so decoding succeeds; the bitmap must have the file's 48-pixel
		// width, and msg becomes the summary text.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/banner.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			Notification notification = deliver("title", "Sale", "msg", "Half price",
					"bigimage", "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png");
			Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
			assertEquals(48, picture.getWidth());
			assertEquals("Half price", notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
			assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tappedWebLinkOpensOnlyWithHttp() throws Exception {
		// An https link is cached under push_extras; on open, a VIEW intent starts, the game
		// activity finishes and the cache is cleared.
		deliver("msg", "News", "linktype", "web", "linkurl", "https://127.0.0.1/news");
		assertEquals("https://127.0.0.1/news", new JSONObject(GPUtil.getCacheDataString("push_extras")).getString("linkurl"));
		GPPush.receiveNotification(game);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://127.0.0.1/news", view.getDataString());
		assertTrue(game.isFinishing());
		assertEquals("", GPUtil.getCacheDataString("push_extras"));

		// A new activity is needed because the first one finished. The link without an http prefix
		// opens nothing, yet the cache is still cleared and the game gets no URL.
		Activity next = Robolectric.setupActivity(Activity.class);
		deliver("msg", "News", "linktype", "web", "linkurl", "www.example.com/news");
		GPPush.receiveNotification(next);
		assertNull(shadowOf(next).getNextStartedActivity());
		assertFalse(next.isFinishing());
		assertEquals("", GPUtil.getCacheDataString("push_extras"));
		assertTrue(pushUrls.isEmpty());
	}
}
