package com.jalravex.tuner.ui;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.jalravex.tuner.R;
import com.jalravex.tuner.ui.fragment.CustomBuilderFragment;
import com.jalravex.tuner.ui.fragment.FeaturedVideosFragment;
import com.jalravex.tuner.ui.fragment.StringsFragment;
import com.jalravex.tuner.ui.fragment.TunerFragment;
import com.jalravex.tuner.ui.fragment.TunerPausedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsPausedAndEachButtonOpensItsSection() {
		// No fetch leaves this machine.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("youtube_api_url", "http://localhost:1/").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(activity) instanceof TunerPausedFragment);

		activity.findViewById(R.id.tunerBtn).performClick();
		assertTrue(shown(activity) instanceof TunerFragment);
		activity.findViewById(R.id.stringsBtn).performClick();
		assertTrue(shown(activity) instanceof StringsFragment);
		activity.findViewById(R.id.videosBtn).performClick();
		assertTrue(shown(activity) instanceof FeaturedVideosFragment);
		activity.findViewById(R.id.customBuildBtn).performClick();
		assertTrue(shown(activity) instanceof CustomBuilderFragment);
	}

	private static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
