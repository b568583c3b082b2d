/*
 * Runs MainActivity's tuner with the microphone's reads supplied by ShadowAudioRecord's source,
 * which fills every buffer with a sine at the frequency in tone. Tests set tone and then poll the
 * screen until the recording thread's result shows. They cover the note name, frequency and
 * needle, the mode cycle, the ear trainer's players and the paused tuner. They also check that the
 * recording threads, of a class named TunerFragment$Record, end and release their recorder when
 * the section is left. Those threads outlive a single call, so setUp waits out any left over and
 * waitFor keeps idling the main looper while it polls.
 */
package com.jalravex.tuner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravex.tuner.R;
import com.jalravex.tuner.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TunerFragmentTest {

	/** The tone the microphone hears, in Hz. */
	private static volatile double tone;
	/**
	 * Kept so tearDown can take the same activity through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Threads of earlier tests end first, so that each test sees only its own.
		for (Thread record : threads("TunerFragment$Record")) {
			// Waits up to 10 seconds for each thread.
			record.join(10000);
		}
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long sample;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++, sample++) {
					// Uses the same sine as PitchTest, at an assumed 44100 samples per second.
					// sample counts across reads, so the wave keeps its phase from one buffer to
					// the next.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * tone * sample / 44100));
				}
				return size;
			}
		});
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Ending the activity stops its recording before the next test's setUp looks for threads.
		controller.pause().stop().destroy();
	}

	@Test
	public void tunerShowsPitchAndTurnsNeedleThenStopsWhenLeft() throws Exception {
		tone = 110;
		click(R.id.tunerBtn);
		waitFor(text(R.id.tunerPitch, "A"));
		assertEquals(110, hertz(), 0.05);
		// 110 Hz is exactly A2, so the needle shows the in-tune green image.
		assertEquals(drawable("tuner_needle_green"), image(R.id.tunerNeedle));

		// 20 cents sharp of 110 Hz is about 111.28 Hz.
		tone = 110 * Math.pow(2, 20 / 1200.0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the display to catch up with the new tone, to within 0.05 Hz.
				return Math.abs(hertz() - tone) < 0.05;
			}
		});
		assertEquals(drawable("tuner_needle"), image(R.id.tunerNeedle));
		RotateAnimation rotate = (RotateAnimation) activity.findViewById(R.id.tunerNeedle).getAnimation();
		// For 20 cents sharp, the needle's rotation ends at 92 degrees. mToDegrees is a private
		// field of RotateAnimation, so it is read by reflection.
		assertEquals(92f, (Float) ReflectionHelpers.getField(rotate, "mToDegrees"), 0.5f);

		assertFalse(threads("TunerFragment$Record").isEmpty());
		// Leaving for the strings section must end every recording thread within 10 seconds.
		click(R.id.stringsBtn);
		for (Thread record : threads("TunerFragment$Record")) {
			record.join(10000);
			assertFalse(record.isAlive());
		}
	}

	@Test
	public void resetArrivingAfterTheTunerIsLeftDoesNothing() throws Exception {
		tone = 110;
		click(R.id.tunerBtn);
		waitFor(text(R.id.tunerPitch, "A"));
		TunerFragment tuner = (TunerFragment) ((MainActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		click(R.id.stringsBtn);
		// resetUI runs on a fragment that is no longer shown, and the test passes if it does not
		// throw.
		tuner.resetUI();
	}

	@Test
	public void leavingWhileTheMicOpensStopsAndReleasesIt() throws Exception {
		final CountDownLatch opening = new CountDownLatch(1);
		final CountDownLatch left = new CountDownLatch(1);
		// Holds the recording thread at its "Opening audio input" log line, before its recorder is set.
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String line) {
				if (line.contains("Opening audio input")) {
					opening.countDown();
					try {
						left.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		click(R.id.tunerBtn);
		assertTrue(opening.await(10, TimeUnit.SECONDS));
		// The threads are taken while they are alive, because once they end they drop out of
		// threads().
		List<Thread> records = threads("TunerFragment$Record");
		click(R.id.stringsBtn);
		left.countDown();
		// Later log lines are no longer routed here, so nothing else is held.
		ShadowLog.stream = null;
		for (Thread record : records) {
			record.join(10000);
			assertFalse(record.isAlive());
			AudioRecord recorder = ReflectionHelpers.getField(record, "recorder");
			// The recorder field of the thread is read by reflection. After release, an
			// AudioRecord reports STATE_UNINITIALIZED.
			assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
		}
	}

	@Test
	public void modesCycleAndDecideWhichNotesShow() throws Exception {
		tone = 130.81; // C, outside the standard mode
		click(R.id.tunerBtn);
		// Previous from the starting mode gives chromatic, which names any note, so C shows. Next
		// returns to standard, which shows that standard is the start.
		click(R.id.tunerModePrev);
		assertEquals(drawable("tuner_mode_chromatic"), image(R.id.tunerModeLabel));
		waitFor(text(R.id.tunerPitch, "C"));

		click(R.id.tunerModeNext);
		assertEquals(drawable("tuner_mode_standard"), image(R.id.tunerModeLabel));
		// In standard mode a C is not one of the mode's notes, so both the pitch and the frequency
		// stay blank.
		waitFor(text(R.id.tunerPitch, ""));
		assertEquals("", text(R.id.tunerFrequency));
		click(R.id.tunerModeNext);
		assertEquals(drawable("tuner_mode_open_g"), image(R.id.tunerModeLabel));
	}

	@Test
	public void earTrainerPlaysEachStringAndTunerTabRecordsAgain() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Players are collected in creation order, so players.get(i) is the i-th button's player
		// as long as each tap creates exactly one.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		int[] buttons = { R.id.playD, R.id.playG, R.id.playA, R.id.playB, R.id.playE, R.id.playEtreb };
		int[] tones = { R.raw.d_3200, R.raw.g_3200, R.raw.a_3200, R.raw.b_3200, R.raw.e_3200, R.raw.treb_e_3200 };
		// This int loop variable is a raw resource id, and it hides the static tone only inside
		// the loop.
		for (int tone : tones) {
			// Registers a 1000 ms duration with no preparation delay for each sound, so the shadow
			// player can prepare and play it.
			ShadowMediaPlayer.addMediaInfo(source(tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		click(R.id.tunerBtn);
		click(R.id.earTrainerSwitch);
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			ShadowMediaPlayer player = players.get(i);
			assertEquals(source(tones[i]), player.getDataSource());
			// Playback starts from PlayStringTask threads, and joining them makes sure start has
			// happened before the state is checked.
			for (Thread task : threads("PlayStringTask")) {
				task.join(10000);
			}
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
			// A tone that has ended frees its player.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}

		tone = 110;
		click(R.id.tunerSwitch);
		// Going back to the tuner tab must start recording again, which is seen when A shows.
		waitFor(text(R.id.tunerPitch, "A"));
	}

	@Test
	public void pausedTunerShowsTheFaceInTheFontWithoutRecording() {
		// MainActivity shows the paused tuner at start, so no click is needed.
		Button tunerSwitch = (Button) activity.findViewById(R.id.tunerSwitch);
		TextView pitches = (TextView) activity.findViewById(R.id.tunerModePitches);
		assertNotEquals(android.graphics.Typeface.DEFAULT, tunerSwitch.getTypeface());
		assertEquals(tunerSwitch.getTypeface(), pitches.getTypeface());
		assertTrue(activity.findViewById(R.id.tunerModeLabel) instanceof ImageView);
		assertTrue(threads("TunerFragment$Record").isEmpty());
	}

	/**
	 * Builds an android.resource URI from the app package and the raw id. It must equal the
	 * player's data source for both the lookup in addMediaInfo and the assert.
	 */
	private DataSource source(int raw) {
		return DataSource.toDataSource(activity, Uri.parse("android.resource://com.jalravex.tuner/" + raw));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private double hertz() {
		// The text is a number followed by Hz. Stripping the suffix leaves the number to parse.
		String frequency = text(R.id.tunerFrequency);
		assertTrue(frequency.endsWith("Hz"));
		return Double.parseDouble(frequency.replace("Hz", ""));
	}

	private Callable<Boolean> text(final int id, final String expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(id));
			}
		};
	}

	private int drawable(String name) {
		int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
		assertNotEquals(0, id);
		return id;
	}

	private int image(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Matches live threads by class name suffix; a nested class's name is Outer$Inner.
	 */
	private static List<Thread> threads(String type) {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getClass().getName().endsWith(type)) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/**
	 * Polls for up to 30 seconds. Each pass idles the main looper so that posted updates reach the
	 * views, then sleeps 10 ms so the recording thread can run.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
