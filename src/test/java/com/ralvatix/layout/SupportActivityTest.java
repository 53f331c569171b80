/*
 * Checks SupportActivity's web view. With a user set it loads the support menu URL built from the
 * base URL, the game key and the user's UID, and it exposes a JavaScript bridge named "Android"
 * whose close call finishes the screen. Back steps through web history before it finishes the
 * screen, and with no user nothing is loaded.
 */
package com.ralvatix.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ralvatix.R;
import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.RALVATIX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

	@Before
	public void init() {
		// A null listener is enough; no test here calls it.
		RALVATIX.init(Robolectric.setupActivity(Activity.class), "77", "http://127.0.0.1:8080", null);
	}

	@Test
	public void loadsTheSupportMenuForTheUserAndPageCloseFinishes() throws Exception {
		GPUser user = new GPUser();
		user.platformUID = "u42";
		RALVATIX.setUser(user);
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview_support));
		assertEquals("http://127.0.0.1:8080/Service/CSCenter/menu.aspx?pGameIdx=77&pUserKey=u42",
				web.getLastLoadedUrl());

		// The bridge is called through reflection, as page script would call it, since its class
		// isn't visible from here.
		Object bridge = web.getJavascriptInterface("Android");
		bridge.getClass().getMethod("close").invoke(bridge);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backStepsThroughPagesThenCloses() {
		RALVATIX.setUser(new GPUser());
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		WebView webview = activity.findViewById(R.id.webview_support);
		// Two history entries let the first back press go back one page; the second, with no page
		// behind, finishes the screen.
		shadowOf(webview).pushEntryToHistory(shadowOf(webview).getLastLoadedUrl());
		shadowOf(webview).pushEntryToHistory("http://127.0.0.1:8080/Service/CSCenter/faq.aspx");

		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(1, shadowOf(webview).getGoBackInvocations());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadsNothingWithoutUser() {
		// With no user there is no UID to put in the menu URL, so the web view never loads
		// anything.
		RALVATIX.setUser(null);
		SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
		assertNull(shadowOf((WebView) activity.findViewById(R.id.webview_support)).getLastLoadedUrl());
	}
}
