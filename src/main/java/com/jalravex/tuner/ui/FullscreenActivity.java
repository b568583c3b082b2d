/*
 * Opens a player for the video id and start time that arrive in the launching intent. It adds a
 * player fragment to fullscreen_player and initializes it with this activity as the listener, so
 * the result comes back to one of the two callbacks. On success the player goes full screen and
 * loads the video at that time, unless the player was restored with its own state. On failure a
 * toast asks for the YouTube app and the activity closes.
 */
package com.jalravex.tuner.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jalravex.tuner.R;
import com.jalravex.tuner.ui.fragment.VideoFragment;

/**
 * Plays the video that VideoFragment hands over, in full screen, from the time it had reached.
 */
public class FullscreenActivity extends FragmentActivity implements YouTubePlayer.OnInitializedListener {

	private String videoId;
	private int videoTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_activity);

		// VideoFragment sends the time as a decimal string.
		videoId = getIntent().getStringExtra("youtubePlayerID");
		// parseInt throws NumberFormatException when the extra is absent or not an integer. The
		// value is in milliseconds, so "5000" starts five seconds in.
		videoTime = Integer.parseInt(getIntent().getStringExtra("youtubePlayerTime"));

		YouTubePlayerSupportFragment playerFragment = new YouTubePlayerSupportFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.fullscreen_player, playerFragment).commit();
		// Both fields must be set before this call, because the success callback reads them.
		playerFragment.initialize(VideoFragment.DEVELOPER_ANDROID_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		player.setFullscreen(true);
		// A restored player already holds its video and position, so loading again would jump back
		// to videoTime.
		if (!wasRestored) {
			player.loadVideo(videoId, videoTime);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		Toast.makeText(this, "Unable to play video, please verify that the Youtube application is installed and updated on your device.", Toast.LENGTH_SHORT).show();
		finish();
	}
}
