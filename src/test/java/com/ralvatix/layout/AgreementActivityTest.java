package com.ralvatix.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

	@Test
	public void showsTitleAndTermsInBothLayouts() {
		Activity game = Robolectric.setupActivity(Activity.class);
		RALVATIX.init(game, "77", "http://127.0.0.1:1", null);
		AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);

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
	}
}
