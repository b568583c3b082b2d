/*
 * Drives MainActivity under Robolectric. It checks that the paused tuner shows at start and that
 * each section button puts its own fragment in content_frame. The videos section reads its API
 * address from youtube_api_url, which points at a local server, so its request stays on this
 * machine.
 */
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

import youtubedata.YouTubeDataServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsPausedAndEachButtonOpensItsSection() throws Exception {
		// The videos come from the stand-in server on this machine.
		YouTubeDataServer server = new YouTubeDataServer();
		server.addVideo("PL973399A72F2DDA68", "v1", "First", "2014-03-01T10:00:00.000Z", "http://127.0.0.1/1.jpg");
		// The preference is written before buildActivity, so the videos section already sees this
		// address when it first reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("youtube_api_url", server.url()).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(activity) instanceof TunerPausedFragment);

		// Each assert can follow its click at once, because showFragment runs its transaction
		// before returning.
		activity.findViewById(R.id.tunerBtn).performClick();
		assertTrue(shown(activity) instanceof TunerFragment);
		activity.findViewById(R.id.stringsBtn).performClick();
		assertTrue(shown(activity) instanceof StringsFragment);
		activity.findViewById(R.id.videosBtn).performClick();
		assertTrue(shown(activity) instanceof FeaturedVideosFragment);
		activity.findViewById(R.id.customBuildBtn).performClick();
		assertTrue(shown(activity) instanceof CustomBuilderFragment);
		server.stop();
	}

	/**
	 * findFragmentById gives the fragment that content_frame holds now.
	 */
	private static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
