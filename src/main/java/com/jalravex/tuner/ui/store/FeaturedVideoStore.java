/*
 * Requests the playlistItems of one fixed playlist from a base address that can be configured,
 * then turns each item's snippet into a Video. fetchItems does the blocking network read and
 * returns the raw snippets, so it belongs off the main thread. toVideos maps them, and
 * NewestVideoStore reuses both to sort before mapping. One instance per process lives in a static
 * field and holds only the application context.
 */
package com.jalravex.tuner.ui.store;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalravex.tuner.R;
import com.jalravex.tuner.domain.Video;
import com.jalravex.tuner.ui.fragment.VideoFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the videos of the playlist, fetched from the YouTube Data API in playlist order.
 */
public class FeaturedVideoStore {

	private static final String TAG = "FeaturedVideoStore";
	private static final String PLAYLIST_ID = "PL973399A72F2DDA68";

	private static FeaturedVideoStore sVideoStore;
	private Context mAppContext;

	private FeaturedVideoStore(Context appContext) {
		mAppContext = appContext;
	}

	/**
	 * The first call fixes the context, and later calls ignore c.
	 */
	public static FeaturedVideoStore get(Context c) {
		if (sVideoStore == null) {
			// The application context outlives any activity, so the long-lived instance does not
			// keep a screen alive.
			sVideoStore = new FeaturedVideoStore(c.getApplicationContext());
		}
		return sVideoStore;
	}

	public ArrayList<Video> getVideos() {
		return toVideos(fetchItems());
	}

	/**
	 * Fetches the snippets of the playlist's items. The API's address is the youtube_api_url
	 * setting, which defaults to the string resource of that name. A failed fetch gives none.
	 */
	List<JSONObject> fetchItems() {
		List<JSONObject> snippets = new ArrayList<JSONObject>();
		try {
			String apiUrl = PreferenceManager.getDefaultSharedPreferences(mAppContext)
					.getString("youtube_api_url", mAppContext.getString(R.string.youtube_api_url));
			// The base address is joined with no separator, so the setting must end where a path
			// can follow, such as with '/'. maxResults=50 with no page token means at most the
			// first 50 items are read.
			URL url = new URL(apiUrl + "playlistItems?part=snippet&maxResults=50&playlistId="
					+ URLEncoder.encode(PLAYLIST_ID, "UTF-8")
					+ "&key=" + URLEncoder.encode(VideoFragment.DEVELOPER_ANDROID_KEY, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				// read returns -1 at end of stream, which ends the loop.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				// Decoding once, after every byte is in, keeps a multi-byte UTF-8 character intact
				// even when it is split across two 4096-byte reads. A reply with no items array
				// throws here and lands in the catch.
				JSONArray items = new JSONObject(out.toString("UTF-8")).getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					snippets.add(items.getJSONObject(i).getJSONObject("snippet"));
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.w(TAG, "Failed to fetch videos", e);
			// Drops snippets added before a failure part-way through the loop, so a caller gets
			// either every item or none.
			snippets.clear();
		}
		return snippets;
	}

	static ArrayList<Video> toVideos(List<JSONObject> snippets) {
		ArrayList<Video> videos = new ArrayList<Video>();
		for (JSONObject snippet : snippets) {
			// optString gives an empty string when videoId is absent.
			String id = snippet.optJSONObject("resourceId").optString("videoId");
			JSONObject thumbnail = snippet.optJSONObject("thumbnails").optJSONObject("default");
			videos.add(new Video(id, snippet.optString("title"), "https://www.youtube.com/watch?v=" + id,
					thumbnail.optString("url")));
		}
		return videos;
	}
}
