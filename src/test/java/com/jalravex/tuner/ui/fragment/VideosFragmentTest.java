/*
 * Exercises the videos section against a local YouTube Data server that holds three videos in one
 * playlist. The featured tab lists them in playlist order and the newest tab by publish time.
 * Tests cover reloading on every tab tap, offline and empty results, handing the playing position
 * to FullscreenActivity, surviving recreation, and leaving before a fetch runs. Each test gets a
 * new server, a new FeaturedVideoStore, and the server's address in youtube_api_url before the
 * activity is created.
 */
package com.jalravex.tuner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.jalravex.tuner.R;
import com.jalravex.tuner.ui.FullscreenActivity;
import com.jalravex.tuner.ui.MainActivity;
import com.jalravex.tuner.ui.store.FeaturedVideoStore;
import com.jalravex.tuner.ui.widget.VideosListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import youtubedata.YouTubeDataServer;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

	private static final String PLAYLIST = "PL973399A72F2DDA68";
	private YouTubeDataServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new YouTubeDataServer();
		// v2 was published last and v1 first. So playlist order is First, Second, Third, while
		// newest order is Second, Third, First.
		server.addVideo(PLAYLIST, "v1", "First", "2014-03-01T10:00:00.000Z", "http://127.0.0.1/1.jpg");
		server.addVideo(PLAYLIST, "v2", "Second", "2015-06-01T10:00:00.000Z", "http://127.0.0.1/2.jpg");
		server.addVideo(PLAYLIST, "v3", "Third", "2014-09-01T10:00:00.000Z", "http://127.0.0.1/3.jpg");
		// The store keeps the application of an earlier test.
		ReflectionHelpers.setStaticField(FeaturedVideoStore.class, "sVideoStore", null);
		// Clearing the static field makes the next get() build a store on this test's application.
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		// The activity object exists but onCreate has not run yet, so the address is in place
		// before setup builds the fragments.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("youtube_api_url", server.url()).commit();
		controller.setup();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void featuredListsThePlaylistAndCuesTheTappedVideo() throws Exception {
		click(R.id.videosBtn);
		assertEquals("[First, Second, Third]", titles());
		// The player may start before or after the fetch ends: cued or loaded, it holds the first.
		assertTrue(playerText(R.id.featuredVideo_player).startsWith("v1 "));

		VideosListView list = (VideosListView) activity.findViewById(R.id.videosListView);
		// Position 2 is the third row, v3. The player cues it without playing, hence "paused".
		list.performItemClick(null, 2, 2);
		assertEquals("v3 paused", playerText(R.id.featuredVideo_player));
	}

	@Test
	public void newestTabListsNewestFirst() throws Exception {
		click(R.id.videosBtn);
		// Waits for the featured fetch to finish before switching tabs.
		titles();
		click(R.id.newestVideosSwitch);
		assertEquals("[Second, Third, First]", titles());
		assertTrue(playerText(R.id.newestVideo_player).startsWith("v2 "));
	}

	@Test
	public void tabsReloadTheListEvenWhenAlreadyShown() throws Exception {
		// Includes repeated taps on a tab that is already showing, so each one must still fetch
		// and fill the list.
		int[] taps = { R.id.videosBtn, R.id.featuredVideosSwitch, R.id.videosBtn, R.id.newestVideosSwitch,
				R.id.newestVideosSwitch, R.id.videosBtn, R.id.featuredVideosSwitch };
		for (int tap : taps) {
			click(tap);
			// Only the newest tab gives newest order; the videos button and the featured tab give
			// playlist order.
			assertEquals(tap == R.id.newestVideosSwitch ? "[Second, Third, First]" : "[First, Second, Third]", titles());
		}
	}

	@Test
	public void offlineOrUnknownPlaylistLeavesTheListEmpty() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With null network info the section shows the offline toast and sets no adapter.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(R.id.videosBtn);
		assertEquals("No Internet Connection, please connect and try again.", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		// The sleep and idle give any late work a chance to set an adapter before the check that
		// none was set.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((VideosListView) activity.findViewById(R.id.videosListView)).getAdapter());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		server.stop();
		server = new YouTubeDataServer();
		// The new server holds a video only under another playlist id. The list then gets an
		// adapter with no rows, unlike the null adapter when offline.
		server.addVideo("other", "v9", "Other", "2014-03-01T10:00:00.000Z", "http://127.0.0.1/9.jpg");
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("youtube_api_url", server.url()).commit();
		click(R.id.featuredVideosSwitch);
		assertEquals("[]", titles());
	}

	@Test
	public void fullScreenRequestOpensThePlayerAtTheSameTime() throws Exception {
		click(R.id.videosBtn);
		titles();
		// A resume plays the cued video; five seconds pass.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Clicking the player view asks for full screen. The player pauses and FullscreenActivity
		// starts with the id and the position, as decimal text in milliseconds.
		playerView(activity, R.id.featuredVideo_player).performClick();
		assertEquals("v1 paused", playerText(R.id.featuredVideo_player));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("v1", intent.getStringExtra("youtubePlayerID"));
		assertEquals("5000", intent.getStringExtra("youtubePlayerTime"));

		FullscreenActivity fullscreen = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
		// Idling lets the player's initialization callback run, which loads and plays the video.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("v1 playing", playerView(fullscreen, R.id.fullscreen_player).getText().toString());
		Fragment fullscreenPlayer = fullscreen.getSupportFragmentManager().findFragmentById(R.id.fullscreen_player);
		// Reads the player fragment's private player field by reflection. A time from 5000 up to
		// 6000 ms shows that playback began at the position passed in.
		YouTubePlayer youTubePlayer = ReflectionHelpers.getField(fullscreenPlayer, "player");
		assertTrue(youTubePlayer.getCurrentTimeMillis() >= 5000 && youTubePlayer.getCurrentTimeMillis() < 6000);
	}

	@Test
	public void aRotationKeepsTheListShown() throws Exception {
		for (int tab : new int[] { R.id.featuredVideosSwitch, R.id.newestVideosSwitch }) {
			click(R.id.videosBtn);
			click(tab);
			String titles = titles();
			// recreate destroys and rebuilds the activity. The activity field is taken again
			// because click and titles read it.
			controller.recreate();
			activity = controller.get();
			assertEquals(titles, titles());
		}
	}

	@Test
	public void leavingBeforeTheFetchStartsDoesNotCrash() throws Exception {
		final CountDownLatch crashed = new CountDownLatch(1);
		// Any uncaught exception on any thread counts the latch down.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed.countDown());
		// An earlier fetch that is still running keeps the next one waiting.
		final CountDownLatch earlierFetch = new CountDownLatch(1);
		// AsyncTask.SERIAL_EXECUTOR runs one task at a time, in order, so this blocker holds back
		// everything queued after it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				earlierFetch.await();
			} catch (InterruptedException e) {
			}
		});
		for (int tab : new int[] { R.id.featuredVideosSwitch, R.id.newestVideosSwitch }) {
			click(R.id.videosBtn);
			click(tab);
			// Each tab is left before anything queued behind the blocker can run.
			click(R.id.stringsBtn);
		}
		earlierFetch.countDown();
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		// An empty task is queued last. When get returns, everything queued ahead of it has run.
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(10, TimeUnit.SECONDS);
		// Gives a crash on another thread up to a second to reach the handler.
		boolean crash = crashed.await(1, TimeUnit.SECONDS);
		// Restores the default handler so later tests are not affected.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertFalse(crash);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String playerText(int id) {
		// Idling applies any pending player updates before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return playerView(activity, id).getText().toString();
	}

	private static TextView playerView(FragmentActivity activity, int id) {
		Fragment player = activity.getSupportFragmentManager().findFragmentById(id);
		// The first child of the player fragment's view is a TextView whose text is the video id
		// and then the state, as in "v3 paused".
		return (TextView) ((ViewGroup) player.getView()).getChildAt(0);
	}

	/** Waits for the fetch to fill the list, then gives its titles. */
	private String titles() throws Exception {
		VideosListView list = (VideosListView) activity.findViewById(R.id.videosListView);
		long end = System.currentTimeMillis() + 10000;
		// Polls every 10 ms for up to 10 seconds, idling the main looper so that the result the
		// fetch posts can set the adapter.
		while (list.getAdapter() == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter adapter = list.getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Joins the rows into text such as "[First, Second, Third]", and an empty adapter
			// gives "[]".
			titles.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
		}
		return "[" + titles + "]";
	}
}
