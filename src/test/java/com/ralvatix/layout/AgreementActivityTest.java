/*
 * Checks the terms agreement screen. It holds a vertical and a horizontal copy of the same views
 * and keeps their checks in step. The agree button is enabled only when terms one and two are
 * checked, checking the third box reports night-push consent through the listener, and the terms
 * buttons open their pages in CommonWebActivity. Each test opens a fresh game activity and SDK
 * init whose listener records every call in calls.
 */
package com.ralvatix.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPMainListener;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.support.GPSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

	/**
	 * Never contacted; it only has to match the prefix of the page URLs the screen builds.
	 */
	static final String BASE_URL = "http://127.0.0.1:8080";

	/** The listener's calls, each with the night-push consent as the game reads it then. */
	final List<String> calls = new ArrayList<>();
	Activity game;
	ActivityController<AgreementActivity> controller;
	AgreementActivity activity;

	@Before
	public void openScreen() {
		game = Robolectric.setupActivity(Activity.class);
		// Static and set by one test, so it is reset; an empty message means no alert dialog is
		// shown.
		RALVATIX.pushAlertMessage = "";
		RALVATIX.init(game, "77", BASE_URL, new GPMainListener() {
			// The consent value is read at the moment the listener fires, so "agreed:true" proves
			// GPSupport.isAgreedNightPush was set before the call.
			public void didAgreedTerms() { calls.add("agreed:" + GPSupport.isAgreedNightPush); }
			public void didAgreedTermsAndNightPush() { calls.add("nightPush"); }
			public void didReceivePushUrl(String url) { calls.add("url:" + url); }
		});
		// The controller is kept so a test can apply a configuration change to the same activity.
		controller = Robolectric.buildActivity(AgreementActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Ids ending in _v belong to the vertical layout and _h to the horizontal one; tests mix them
	 * to show that both copies share one state.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void showsTitleAndTermsInBothLayouts() {
		// Each row holds the vertical id, the horizontal id and the string resource both must
		// show.
		int[][] views = {
				{R.id.text_title_v, R.id.text_title_h, R.string.string_game_agreement_title},
				{R.id.text_check1_v, R.id.text_check1_h, R.string.string_agreement_text1},
				{R.id.text_check2_v, R.id.text_check2_h, R.string.string_agreement_text2},
				{R.id.text_check3_v, R.id.text_check3_h, R.string.string_agreement_text3}};
		for (int[] view : views) {
			String text = activity.getString(view[2]);
			assertEquals(text, ((TextView) activity.findViewById(view[0])).getText().toString());
			assertEquals(text, ((TextView) activity.findViewById(view[1])).getText().toString());
		}
		// The default portrait configuration shows the vertical layout; the horizontal one is
		// INVISIBLE rather than GONE.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_agreement_v).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_agreement_h).getVisibility());
	}

	@Test
	public void agreeWaitsForTermsOneAndTwoThenAgrees() {
		// Read from the horizontal copy while the vertical boxes are clicked. With boxes one and
		// three checked it stays disabled at alpha 0.5, and checking box two enables it at alpha
		// 1.
		Button agree = activity.findViewById(R.id.button_agreeall_h);
		click(R.id.checkbox_agreement1_v);
		click(R.id.checkbox_agreement3_v);
		assertFalse(agree.isEnabled());
		assertEquals(0.5f, agree.getAlpha(), 0f);

		click(R.id.checkbox_agreement2_h);
		assertTrue(agree.isEnabled());
		assertEquals(1f, agree.getAlpha(), 0f);

		// Back is ignored while the screen is open, so the game can't be reached without agreeing.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// Box three was checked earlier, so the last listener call carries consent true, and "1"
		// is cached under agreeterms.
		click(R.id.button_agreeall_v);
		assertTrue(activity.isFinishing());
		assertSame(game, RALVATIX.getContext());
		assertEquals("1", GPUtil.getCacheDataString("agreeterms"));
		assertEquals("agreed:true", calls.get(calls.size() - 1));
	}

	@Test
	public void nightPushConsentNotifiesAndShowsTheMessageWhenSet() {
		// Box three alone brings no call; checking box one afterwards brings exactly one, and with
		// an empty alert message no dialog appears.
		click(R.id.checkbox_agreement3_v);
		assertTrue(calls.isEmpty());
		click(R.id.checkbox_agreement1_v);
		assertEquals(1, calls.size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		RALVATIX.pushAlertMessage = "Night pushes arrive\nbetween 21:00 and 08:00";
		// Select-all adds a second "nightPush", checks box two and enables agree, and because the
		// message is now non-empty it is shown in a dialog.
		click(R.id.button_selectall_h);
		assertEquals(List.of("nightPush", "nightPush"), calls);
		assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_agreement2_v)).isChecked());
		assertTrue(activity.findViewById(R.id.button_agreeall_v).isEnabled());
		// The dialog's view is a TextView holding the whole message, newline included.
		TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(RALVATIX.pushAlertMessage, message.getText().toString());
	}

	@Test
	public void rotationSwapsLayoutsAndKeepsChecks() {
		click(R.id.checkbox_agreement1_v);
		// "+land" switches to landscape; assertSame shows that the activity is kept rather than
		// recreated, and that it moves the checks into the horizontal layout.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();

		assertSame(activity, controller.get());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_agreement_v).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_agreement_h).getVisibility());
		assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_agreement1_h)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_agreement2_h)).isChecked());
	}

	@Test
	public void termsButtonsOpenTheirPagesInCommonWebActivity() {
		// Each row is a button id and the terms type expected in its URL; with an English locale
		// the first gives View5.aspx?pGameIdx=77&pLanguage=en&pTermsType=1.
		int[][] buttons = {{R.id.button_check1_v, 1}, {R.id.button_check2_h, 3}};
		for (int[] button : buttons) {
			click(button[0]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
			String url = BASE_URL + "/Service/CSCenter/Type5/View5.aspx?pGameIdx=77&pLanguage="
					+ Locale.getDefault().getLanguage() + "&pTermsType=" + button[1];
			assertEquals(url, intent.getStringExtra("url"));

			// The started intent is replayed into CommonWebActivity to show the url extra is what
			// its web view loads.
			CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
			assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_support)).getLastLoadedUrl());
		}
	}
}
