/*
 * Gives the same playlist newest first. It fetches the snippets through FeaturedVideoStore's
 * package-level fetchItems, sorts them by their publishedAt text, then maps them with the shared
 * toVideos. Like that store, it keeps one instance per process that holds the application context.
 */
package com.jalravex.tuner.ui.store;

import android.content.Context;

import com.jalravex.tuner.domain.Video;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the playlist's videos newest first, from the same fetch as FeaturedVideoStore.
 */
public class NewestVideoStore {

	private static NewestVideoStore sVideoStore;
	private Context mAppContext;

	private NewestVideoStore(Context appContext) {
		mAppContext = appContext;
	}

	public static NewestVideoStore get(Context c) {
		if (sVideoStore == null) {
			sVideoStore = new NewestVideoStore(c.getApplicationContext());
		}
		return sVideoStore;
	}

	public ArrayList<Video> getVideos() {
		List<JSONObject> snippets = FeaturedVideoStore.get(mAppContext).fetchItems();
		// publishedAt is an ISO 8601 time, so later times sort later as text.
		Collections.sort(snippets, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				// Comparing b to a reverses the natural order, so the latest publishedAt comes
				// first. A missing value reads as "" and sorts last. Collections.sort is stable,
				// so equal times keep their playlist order.
				return b.optString("publishedAt").compareTo(a.optString("publishedAt"));
			}
		});
		return FeaturedVideoStore.toVideos(snippets);
	}
}
