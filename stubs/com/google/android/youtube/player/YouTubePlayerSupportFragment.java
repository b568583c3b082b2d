// Stand-in for the YouTube Android Player API, which is not served; a plain player that keeps real state, no video.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	private final Player player = new Player();
	private TextView text;

	public void initialize(String key, final YouTubePlayer.OnInitializedListener listener) {
		// The key is ignored and success is always reported, on the main thread, whereas the
		// library can report a failure.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A text view naming the video and its state takes the place of the video surface.
		text = new TextView(getActivity());
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The real player's full-screen button.
				player.setFullscreen(true);
			}
		});
		player.show();
		return text;
	}

	private class Player implements YouTubePlayer {
		private String videoId;
		private boolean playing;
		private long position;
		private long startedAt;
		private OnFullscreenListener fullscreenListener;

		void show() {
			if (text != null)
				text.setText(videoId == null ? "" : videoId + (playing ? " playing" : " paused"));
		}

		@Override
		public void cueVideo(String videoId) {
			this.videoId = videoId;
			playing = false;
			position = 0;
			show();
		}

		@Override
		public void loadVideo(String videoId, int timeMillis) {
			this.videoId = videoId;
			playing = true;
			position = timeMillis;
			startedAt = SystemClock.uptimeMillis();
			show();
		}

		@Override
		public void pause() {
			position = getCurrentTimeMillis();
			playing = false;
			show();
		}

		@Override
		public int getCurrentTimeMillis() {
			return (int) (position + (playing ? SystemClock.uptimeMillis() - startedAt : 0));
		}

		@Override
		public void setFullscreen(boolean fullscreen) {
			// Only the listener is told, whereas the library also changes the player's layout.
			if (fullscreenListener != null)
				fullscreenListener.onFullscreen(fullscreen);
		}

		@Override
		public void setPlayerStyle(PlayerStyle style) {
			// No controls are drawn, so the style changes nothing.
		}

		@Override
		public void setFullscreenControlFlags(int flags) {
			// Full screen is only ever asked for through the listener, so the flags change nothing.
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
			fullscreenListener = listener;
		}

		@Override
		public void release() {
			videoId = null;
			playing = false;
			position = 0;
			fullscreenListener = null;
			show();
		}
	}
}
