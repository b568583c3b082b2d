// Stand-in for the YouTube Android Player API, which is not served: the failure reason type only.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	/**
	 * Only one of the library's failure reasons is defined here.
	 */
	SERVICE_MISSING
}
