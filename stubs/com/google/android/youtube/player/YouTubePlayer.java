// Stand-in for the YouTube Android Player API, which is not served: the player interface the app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {
	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

	/**
	 * Empty here, while the library's Provider declares initialize.
	 */
	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	/**
	 * The library also offers MINIMAL and CHROMELESS styles.
	 */
	enum PlayerStyle {
		DEFAULT
	}

	void cueVideo(String videoId);

	void loadVideo(String videoId, int timeMillis);

	void pause();

	int getCurrentTimeMillis();

	void setFullscreen(boolean fullscreen);

	void setPlayerStyle(PlayerStyle style);

	void setFullscreenControlFlags(int flags);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void release();
}
