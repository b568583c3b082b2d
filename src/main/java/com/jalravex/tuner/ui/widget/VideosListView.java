/*
 * Shows each video's title as a one-line row. Every setVideos call replaces the adapter, so row
 * positions match the indexes of the list passed in, and an empty list still sets an adapter, with
 * no rows.
 */
package com.jalravex.tuner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalravex.tuner.domain.Video;

import java.util.ArrayList;

/**
 * Lists videos by title, in the order given.
 */
public class VideosListView extends ListView {

	public VideosListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideos(ArrayList<Video> videos) {
		ArrayList<String> titles = new ArrayList<String>();
		for (Video video : videos) {
			titles.add(video.getTitle());
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
	}
}
