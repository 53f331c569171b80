/*
 * Checks DravezaService and UHServiceManager against a local HTTP server. startService both binds
 * and starts the service, which counts down and then posts the action data as multipart, with the
 * JSON as part "d" and the bytes as file "af.dat" in part "f". The response, or null when the
 * upload fails, reaches the game as "DraveZa.OnRes(...)", which Robolectric records under the
 * "UnityPlayer" log tag. Stopping, restart without an intent and toasts are covered as well.
 */
package draveza.io.unity_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DravezaServiceTest {

	/**
	 * Captures the name, an optional filename and the content up to the CRLF before the next "--";
	 * DOTALL lets content span lines. A part d holding {"stage":3} becomes d={"stage":3};
	 */
	static final Pattern PART = Pattern.compile(
			"name=\"(\\w+)\"(?:; filename=\"([^\"]*)\")?\r\nContent-Type: [^\r]*\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);

	HttpServer server;
	String base;
	Application app;
	Activity game;
	ServiceController<DravezaService> controller;
	DravezaService service;

	/** Answers with the multipart parts it got, as name[/filename]=value;... */
	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/action", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			StringBuilder answer = new StringBuilder();
			// ISO-8859-1 maps each byte to one character and back, so binary file content comes
			// back in the answer with its bytes unchanged.
			Matcher part = PART.matcher(body.toString(StandardCharsets.ISO_8859_1));
			while (part.find())
				answer.append(part.group(1)).append(part.group(2) == null ? "" : "/" + part.group(2))
						.append('=').append(part.group(3)).append(';');
			byte[] out = answer.toString().getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.createContext("/fail", exchange -> {
			// A 500 status with no body makes getResponse throw, which the service turns into a
			// null result.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		app = RuntimeEnvironment.getApplication();
		game = Robolectric.setupActivity(Activity.class);
		// The host's part: the system creates the service and hands its binder to bindService.
		controller = Robolectric.buildService(DravezaService.class).create();
		service = controller.get();
		// Handing this instance's binder to the shadow makes bindService connect to the service
		// under test.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DravezaService.class), service.mBinder);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Starts the service as the system would for UHServiceManager.startService. */
	private void startService(int delay) {
		// The count before the call shows startService added two entries, the bind and the start;
		// the last one is delivered as the start command.
		int before = shadowOf(app).getAllStartedServices().size();
		UHServiceManager.startService(game, delay);
		// Robolectric lists the bind and the start alike: both must be there.
		List<Intent> started = shadowOf(app).getAllStartedServices();
		assertEquals(before + 2, started.size());
		controller.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
	}

	/**
	 * Waits in real time, idling the main looper every 10 ms, until at least responses UnityPlayer
	 * logs exist or time runs out. Logs add up across the test, so a second upload waits for 2.
	 */
	private List<ShadowLog.LogItem> idleFor(long millis, int responses) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && ShadowLog.getLogsForTag("UnityPlayer").size() < responses) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ShadowLog.getLogsForTag("UnityPlayer");
	}

	@Test
	public void countsDownThenUploadsAndHandsTheResponseToTheGame() throws Exception {
		// With delay 1 at least 900 ms pass and tick ends at 10 before the upload, whose answer
		// shows both parts.
		UHServiceManager.setActionData(base + "/action", "{\"stage\":3}", "AF-1".getBytes(StandardCharsets.UTF_8));
		long started = System.currentTimeMillis();
		startService(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The bind callback runs only after the idle, and it stores the connected service in ms.
		assertSame(service, UHServiceManager.ms);
		assertTrue(ShadowToast.showedToast("Start Draveza Service"));

		List<ShadowLog.LogItem> logs = idleFor(10000, 1);
		assertTrue(System.currentTimeMillis() - started >= 900);
		assertEquals(10, service.tick);
		assertEquals("DraveZa.OnRes(d={\"stage\":3};f/af.dat=AF-1;)", logs.get(0).msg);
	}

	@Test
	public void failedUploadsGiveTheGameNullAfterEachFullCountdown() throws Exception {
		// Null bytes give a null result, and so does the server error, each after a full countdown
		// that leaves tick at 10.
		UHServiceManager.setActionData(base + "/action", "{}", null);
		startService(1);
		assertEquals("DraveZa.OnRes(null)", idleFor(10000, 1).get(0).msg);

		UHServiceManager.setActionData(base + "/fail", "{}", new byte[] {1});
		startService(1);
		assertEquals("DraveZa.OnRes(null)", idleFor(10000, 2).get(1).msg);
		assertEquals(10, service.tick);
	}

	@Test
	public void stopServiceUnbindsAndStopsTheCountdown() throws Exception {
		UHServiceManager.setActionData(base + "/action", "{}", new byte[] {1});
		startService(1);
		// Stopping after 250 ms is before the countdown ends; unbinding uses the same conn and
		// sends a stop for DravezaService.
		idleFor(250, 1);
		UHServiceManager.stopService();
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(UHServiceManager.conn));
		assertEquals(DravezaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// After destroy no result arrives within 1.5 s and tick stays where it was.
		controller.unbind().destroy();
		assertEquals("Service Stopped ...", ShadowToast.getTextOfLatestToast());
		int tick = service.tick;
		assertTrue(idleFor(1500, 1).isEmpty());
		assertEquals(tick, service.tick);
	}

	@Test
	public void stickyRestartOrStartWithoutTheDelayRunsNoCountdown() {
		// A null intent, as after a sticky restart, and an intent without the delay extra both
		// return START_NOT_STICKY.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(game, DravezaService.class), 0, 2));
	}

	@Test
	public void showToastShowsItsMessage() {
		UHServiceManager.showToast(game, "Reward sent");
		assertEquals("Reward sent", ShadowToast.getTextOfLatestToast());
	}
}
