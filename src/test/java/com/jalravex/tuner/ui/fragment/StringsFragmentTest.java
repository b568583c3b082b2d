/*
 * Checks the strings section and the change-strings section it links to. Previous and next step
 * through pairs of image and text taken from parallel resource arrays, wrapping at both ends. Each
 * section's tab replaces the fragment in content_frame with the other section.
 */
package com.jalravex.tuner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravex.tuner.R;
import com.jalravex.tuner.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringsFragmentTest {

	private Activity activity;

	@Test
	public void stringsWrapBothWaysAndTabOpensChangingStrings() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.stringsBtn).performClick();
		String[] strings = activity.getResources().getStringArray(R.array.strings);
		String[] stringTexts = activity.getResources().getStringArray(R.array.string_texts);

		// Previous from the first string wraps to index 5, the last, and two nexts then go from 5
		// to 0 to 1, which shows the forward wrap too.
		activity.findViewById(R.id.stringsPrevBtn).performClick();
		assertShows(R.id.stringsImageView, strings[5], R.id.stringsTextView, stringTexts[5]);
		activity.findViewById(R.id.stringsNextBtn).performClick();
		activity.findViewById(R.id.stringsNextBtn).performClick();
		assertShows(R.id.stringsImageView, strings[1], R.id.stringsTextView, stringTexts[1]);

		// The tab replaces the fragment in content_frame, and shown() reads what is there now.
		activity.findViewById(R.id.changeStringsSwitch).performClick();
		assertTrue(shown() instanceof ChangeStringsFragment);
	}

	@Test
	public void stepsWrapBothWaysAndTabGoesBackToStrings() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.stringsBtn).performClick();
		activity.findViewById(R.id.changeStringsSwitch).performClick();
		String[] steps = activity.getResources().getStringArray(R.array.steps);
		String[] stepTexts = activity.getResources().getStringArray(R.array.step_texts);
		// Steps wrap the same way: previous from the first goes to the last step, then two nexts
		// land on index 1.
		activity.findViewById(R.id.prevStepBtn).performClick();
		assertShows(R.id.stepImageView, steps[steps.length - 1], R.id.stepTextView, stepTexts[steps.length - 1]);
		activity.findViewById(R.id.nextStepBtn).performClick();
		activity.findViewById(R.id.nextStepBtn).performClick();
		assertShows(R.id.stepImageView, steps[1], R.id.stepTextView, stepTexts[1]);

		activity.findViewById(R.id.stringsSwitch).performClick();
		assertTrue(shown() instanceof StringsFragment);
	}

	private Object shown() {
		return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * The image and the text must come from the same index of their two arrays. getIdentifier
	 * returns 0 for an unknown drawable name, which the check rules out.
	 */
	private void assertShows(int imageId, String image, int textId, String text) {
		ImageView imageView = (ImageView) activity.findViewById(imageId);
		int expected = activity.getResources().getIdentifier(image, "drawable", activity.getPackageName());
		assertTrue(expected != 0);
		assertEquals(expected, shadowOf(imageView.getDrawable()).getCreatedFromResId());
		assertEquals(text, ((TextView) activity.findViewById(textId)).getText().toString());
	}
}
