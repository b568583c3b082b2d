package com.jalravex.tuner.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jalravex.tuner.ui.FullscreenActivity;

public final class VideoFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {
	// Key for the AUTH YOUTUBE VIDEO 
	public static final String DEVELOPER_ANDROID_KEY = "YOUR_YOUTUBE_API_KEY"; 

	// YouTube player
	private static YouTubePlayer player;
	
	// The video to be played
	private String videoId;

	/**
	 * Initializes a new instance of the VideoFragment class.
	 */
	public static VideoFragment newInstance() {
		return new VideoFragment();
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.youtube.player.YouTubePlayerSupportFragment#onCreate(android.os.Bundle)
	 */
	@Override 
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The player is not ready when this returns: one of the two OnInitializedListener
		// callbacks below supplies it or reports failure.
		initialize(DEVELOPER_ANDROID_KEY, this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.google.android.youtube.player.YouTubePlayerSupportFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	
	/**
	 * Sets the id of the current video to be played by this fragment.
	 * 
	 * @param videoId The id of the video to play.
	 */
	public void setVideoId(final String videoId) {
		// A null or unchanged id is ignored, so setting the same id twice does not cue it again.
		if (videoId != null && !videoId.equals(this.videoId)) {
			this.videoId = videoId;
			if (player != null) {
				try {
					player.cueVideo(videoId);
				} catch(Throwable t) {
	    			Toast.makeText(getActivity(),"There was an issue with loading the current video. Please select a" +
	    					" new from the list. ", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Pauses the player.
	 */
	public void pause() {
		if (player != null)
			player.pause();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.google.android.youtube.player.YouTubePlayerSupportFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (player != null && videoId != null) {
			// Every resume reloads the video from position zero.
			player.loadVideo(videoId, 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.youtube.player.YouTubePlayer.OnInitializedListener#onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider, com.google.android.youtube.player.YouTubeInitializationResult)
	 */
	@Override
	public void onInitializationFailure(final YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    	// Clearing the shared player makes every null check in this class skip player calls after
    	// a failed start.
    	player = null;
    	Toast.makeText(getActivity(),"Unable to play video, please verify that the Youtube application is installed and updated on your device.", Toast.LENGTH_SHORT).show();
    	// The fallback reads the "url" argument, not the videoId field, and hands it to the
    	// external YouTube app through its vnd.youtube scheme.
    	String videoId = getArguments().getString("url");
	    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId)));
    }

	/*
	 * (non-Javadoc)
	 * @see com.google.android.youtube.player.YouTubePlayer.OnInitializedListener#onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider, com.google.android.youtube.player.YouTubePlayer, boolean)
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player,  boolean wasRestored) {
		// The player is static, so every instance shares the last initialized one, and any
		// instance's onDestroy releases it and clears it until the next one is initialized.
		VideoFragment.player = player;
		player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
		
		// A restored player keeps its own state, so loading again here would restart the video
		// from zero.
		if (!wasRestored && videoId != null) {
			try {
				player.loadVideo(videoId, 0);
			} catch(Throwable t) {
    			Toast.makeText(getActivity(),"There was an issue with loading the current video. Please select a " +
    					"new from the list. ", Toast.LENGTH_SHORT).show();
			}
		}

		player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
    	player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
			
			@Override
			public void onFullscreen(boolean isFullscreen) {
				if(isFullscreen) {
					// Hand playback over to FullscreenActivity at the current position.
					player.pause();
					Intent mIntent = new Intent(getActivity().getApplicationContext(), FullscreenActivity.class); 
					mIntent.putExtra("youtubePlayerID", videoId);
					// The position is sent as a decimal string, so the receiver has to parse it.
					mIntent.putExtra("youtubePlayerTime", Integer.toString(player.getCurrentTimeMillis()));
					startActivity(mIntent);
					// Leaving fullscreen keeps this embedded player inline while the new activity
					// plays.
					player.setFullscreen(false);
				}
			}
    	});
	}	
}
