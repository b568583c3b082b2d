/*
 * Runs the app's single screen. Four section buttons share this activity as their click listener,
 * and every click puts a new fragment into content_frame through showFragment. On a fresh start
 * the paused tuner fills the frame. After a restore the fragment manager brings back the last
 * fragment by itself, so nothing is added then.
 */
package com.jalravex.tuner.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.jalravex.tuner.R;
import com.jalravex.tuner.ui.fragment.CustomBuilderFragment;
import com.jalravex.tuner.ui.fragment.FeaturedVideosFragment;
import com.jalravex.tuner.ui.fragment.StringsFragment;
import com.jalravex.tuner.ui.fragment.TunerFragment;
import com.jalravex.tuner.ui.fragment.TunerPausedFragment;

/**
 * The start: shows the paused tuner in content_frame, and a row of buttons that open the sections.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		//set onclick listeners for the section buttons:
		Button tunerBtn = (Button) findViewById(R.id.tunerBtn);
		tunerBtn.setOnClickListener(this);
		Button stringsBtn = (Button) findViewById(R.id.stringsBtn);
		stringsBtn.setOnClickListener(this);
		Button videosBtn = (Button) findViewById(R.id.videosBtn);
		videosBtn.setOnClickListener(this);
		Button customBuildBtn = (Button) findViewById(R.id.customBuildBtn);
		customBuildBtn.setOnClickListener(this);

		if (savedInstanceState == null) {
			showFragment(new TunerPausedFragment());
		}
	}

	/**
	 * A new fragment is built on every tap, even when that section is already showing, so tapping
	 * its button again restarts it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tunerBtn:
			showFragment(new TunerFragment());
			break;
		case R.id.stringsBtn:
			showFragment(new StringsFragment());
			break;
		case R.id.videosBtn:
			// While a list shows, its own Featured tab swaps it.
			View featuredVideosSwitch = findViewById(R.id.featuredVideosSwitch);
			// findViewById returns null when no view with that id is in the current layout, and
			// then the button opens a fresh featured list instead.
			if (featuredVideosSwitch != null) {
				featuredVideosSwitch.performClick();
			} else {
				showFragment(new FeaturedVideosFragment());
			}
			break;
		case R.id.customBuildBtn:
			showFragment(new CustomBuilderFragment());
			break;
		}
	}

	/**
	 * replace removes whatever content_frame held, so only one section fragment is ever in it.
	 */
	private void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		// Runs the replace now rather than on a later main-thread pass, so
		// findFragmentById(R.id.content_frame) already returns the new fragment when showFragment
		// returns.
		fragmentManager.executePendingTransactions();
	}
}
