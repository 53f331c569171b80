/*
 * Plays one game start under Robolectric and prints each result. It registers a launcher activity,
 * initialises the SDK with a listener that prints its calls, sets a user and agrees to the terms.
 * It then starts Firebase and push, schedules a local push and fires it, and finally runs a local
 * HTTP server and drives the Draveza service through bind and start until the game object receives
 * the response. Robolectric runs posted work only when the main looper is idled, so each step that
 * posts work is followed by an idle.
 */
package com.ralvatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralvatix.R;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPMainListener;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;
import com.ralvatix.notification.GPPush;
import com.sun.net.httpserver.HttpServer;

import draveza.io.unity_service.DravezaService;
import draveza.io.unity_service.UHServiceManager;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part at start under Robolectric and prints what the SDK and the Draveza service
 * give back. It asserts nothing: run it with mvn -q test -Dtest=GameExample.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void start() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		// The host app's launcher activity, which the notification's tap intent opens; without a
		// matching MAIN/LAUNCHER filter the package manager would resolve nothing.
		ComponentName launcher = new ComponentName(game, "com.game.MainActivity");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		// Game key "77" and the base URL go into the platform page URLs; nothing is served at that
		// address here.
		RALVATIX.init(game, "77", "http://127.0.0.1:8080", new GPMainListener() {
			public void didAgreedTerms() { System.out.println("listener: didAgreedTerms"); }
			public void didAgreedTermsAndNightPush() { System.out.println("listener: didAgreedTermsAndNightPush"); }
			public void didReceivePushUrl(String url) { System.out.println("listener: didReceivePushUrl " + url); }
		});
		GPUser user = new GPUser();
		user.platformUID = "player-1";
		RALVATIX.setUser(user);
		System.out.println("init: game 77, user " + user.platformUID);

		AgreementActivity agreement = Robolectric.setupActivity(AgreementActivity.class);
		// Terms one and two must both be checked before the agree button is enabled, so the click
		// on the agree button takes effect and caches agreeterms.
		agreement.findViewById(R.id.checkbox_agreement1_v).performClick();
		agreement.findViewById(R.id.checkbox_agreement2_v).performClick();
		agreement.findViewById(R.id.button_agreeall_v).performClick();
		System.out.println("agreement: cached agreeterms = " + GPUtil.getCacheDataString("agreeterms"));

		// initFirebase must come first; initPush called before it leaves pushToken empty.
		GPPush.initFirebase(game, "1:77:android:0", "example-key");
		GPPush.initPush(game);
		System.out.println("push: token " + user.pushToken);

		GPPush.sendNotification(5, "Your energy is full");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		// The five-second alarm is fired at once rather than waited for, and idling the main
		// looper lets the notification be posted.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GPPush.NOTIFICATION_ID);
		System.out.println("local push: " + notification.extras.getString(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getString(Notification.EXTRA_TEXT));

		// Port 0 lets the system pick a free port; the handler answers with the number of request
		// bytes it received.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/action", exchange -> {
			byte[] answer = ("received " + exchange.getRequestBody().readAllBytes().length + " bytes").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// The upload URL, JSON and file bytes must be set before the service starts.
		UHServiceManager.setActionData("http://127.0.0.1:" + server.getAddress().getPort() + "/action",
				"{\"stage\":1}", "action-data".getBytes());
		// The system's part: create the service, hand its binder to bindService, deliver the start.
		UHServiceManager.setContext(game);
		// The system's steps are played by hand: the created service's binder is given to the
		// shadow so bindService connects to this instance.
		ServiceController<DravezaService> service = Robolectric.buildService(DravezaService.class).create();
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(game, DravezaService.class), service.get().onBind(null));
		UHServiceManager.startService(game, 1);
		// startService records both the bind and the start; the last entry is the start intent,
		// delivered with startCommand.
		List<Intent> started = shadowOf(game.getApplication()).getAllStartedServices();
		service.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
		// The countdown runs in real time, so the loop sleeps and idles for up to ten seconds
		// until the service logs its result under the "UnityPlayer" tag.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowLog.getLogsForTag("UnityPlayer").isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			System.out.println("game object: " + item.msg);
		// Stop and unbind before destroying, in the order the system tears the service down.
		UHServiceManager.stopService();
		service.unbind().destroy();
		System.out.println("draveza: service stopped");
		server.stop(0);
	}
}
