package com.jalravex.tuner.ui.fragment;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalravex.tuner.R;

public class EarTrainerFragment extends Fragment implements View.OnClickListener {
    private MediaPlayer mp;

    @Override
    public void onClick(View v) {
	
    	// check which button clicked
		switch(v.getId()){
		case R.id.tunerSwitch:
			//start a whole new fragment
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, new TunerFragment());
			transaction.commit();
			// Runs the replace now instead of on a later pass of the main loop.
			fragmentManager.executePendingTransactions();
			break;
		case R.id.playD:
			// Each press builds a new player, stores it in the shared mp field and in its own task,
			// and frees it when its tone ends.
			new PlayStringTask(R.raw.d_3200);
			break;
		case R.id.playG:
			new PlayStringTask(R.raw.g_3200);
			break;
		case R.id.playA:
			new PlayStringTask(R.raw.a_3200);
			break;
		case R.id.playB:
			new PlayStringTask(R.raw.b_3200);
			break;
		case R.id.playE:
			new PlayStringTask(R.raw.e_3200);
			break;
		case R.id.playEtreb:
			new PlayStringTask(R.raw.treb_e_3200);
			break;
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.ear_trainer_fragment, container,
                false);
        
        Button playD = (Button) v.findViewById(R.id.playD);
		playD.setOnClickListener(this);
		Button playA = (Button) v.findViewById(R.id.playA);
		playA.setOnClickListener(this);
		Button playE = (Button) v.findViewById(R.id.playE);
		playE.setOnClickListener(this);
		Button playG = (Button) v.findViewById(R.id.playG);
		playG.setOnClickListener(this);
		Button playB = (Button) v.findViewById(R.id.playB);
		playB.setOnClickListener(this);
		Button playEtreb = (Button) v.findViewById(R.id.playEtreb);
		playEtreb.setOnClickListener(this);
		
		Button tunerSwitch = (Button) v.findViewById(R.id.tunerSwitch);
		// Only the tuner switch gets a click listener. This screen's own switch is only given the
		// font.
		Button earTrainerSwitch = (Button) v.findViewById(R.id.earTrainerSwitch);

		//set on click listeners
		tunerSwitch.setOnClickListener(this);
		
		// set fonts
		Typeface switchTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINNeuzeitGroteskStd-BdCond.otf");
		// The typeface above is read from assets every time the view is created.
		tunerSwitch.setTypeface(switchTypeface);
		earTrainerSwitch.setTypeface(switchTypeface);

		
        return v;
    }
	
	// helper thread that prepares and plays a raw sound resource
    private class PlayStringTask extends Thread {
    	// This press's player; mp moves on to the next press's.
    	private MediaPlayer player;
    	
    	/**
    	 * Loading and prepare() run synchronously on the calling thread; only player.start() runs on
    	 * the new thread.
    	 */
    	private PlayStringTask(Integer... params){
    		
    		Uri file;
    		// Any exception here skips start(), so the sound is silently not played.
    		try {
			// The URI combines the package name with the numeric raw resource ID, so the package
			// must match the app's own.
			file = Uri.parse("android.resource://com.jalravex.tuner/" + params[0]);
				mp = new MediaPlayer();
				mp.setDataSource(getActivity().getBaseContext(),file);
				mp.prepare();
		    	mp.setLooping(false);
		    	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    		public void onCompletion(MediaPlayer done) {
		    			done.release();
		    		}
		    	});
		    	player = mp;
			start();
    		}catch(Exception e){}
    	}

		@Override
		public void run() {
			player.start();			
		}

    }
}
