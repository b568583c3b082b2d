/*
 * Shows the tuner layout without recording anything: it inflates the view, then gives its two
 * switch buttons and its pitch-list text a font loaded from the app's assets. No click listeners
 * are set here, so the buttons do nothing in this fragment.
 */
package com.jalravex.tuner.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravex.tuner.R;

public class TunerPausedFragment extends Fragment {
	
	private static final String TAG = "MartinTuner : TunerFragment";
	private ImageView tunerModeLabel;
	private TextView tunerModePitches;
	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		// Passing false leaves attaching the view to the fragment manager, which adds the returned
		// view itself.
		View v = inflater.inflate(R.layout.tuner_fragment, parent, false);
		
		//get the buttons and labels:
		Button tunerSwitch = (Button) v.findViewById(R.id.tunerSwitch);
		Button earTrainerSwitch = (Button) v.findViewById(R.id.earTrainerSwitch);
		// These fields refer to the current view only and are reset each time onCreateView runs.
		tunerModeLabel = (ImageView) v.findViewById(R.id.tunerModeLabel);
		tunerModePitches = (TextView) v.findViewById(R.id.tunerModePitches);
		
		//apply the custom font:
		Typeface switchTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINNeuzeitGroteskStd-BdCond.otf");
		// The font file is read again on every onCreateView; if the asset is missing,
		// createFromAsset throws and the view is not built.
		tunerSwitch.setTypeface(switchTypeface);
		earTrainerSwitch.setTypeface(switchTypeface);
		tunerModePitches.setTypeface(switchTypeface);
		
		return v;
	}
}
