package com.jalravex.tuner.ui.fragment;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravex.tuner.R;
import com.jalravex.tuner.media.PitchInfo;
import com.jalravex.tuner.media.YinFFT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Shows live pitch from the microphone on a rotating needle, filtered by the note set of the
 * selected mode.
 */
public class TunerFragment extends Fragment implements View.OnClickListener {
	
	private Record record;
	private TextView tunerFrequency;
	private TextView tunerPitch;
	private PitchInfo pitchInfo = new PitchInfo();
	/**
	 * Upper bound for accepted pitches. It equals the only sample rate openAudio tries.
	 */
	private static final int HERTZ_MAX = 44100;
	/**
	 * Deviations within plus or minus 5 cents count as in tune and snap the needle to
	 * CENTER_NEEDLE with the green image.
	 */
	private static final double CENTS_DEVIATION_MAX = 5;
	private static final double CENTS_DEVIATION_MIN = -5;
	/**
	 * Needle angle is cents deviation plus 72 degrees: -10 cents draws at 62 and +10 at 82.
	 * NEEDLE_START 0 is the rest angle.
	 */
	private static final Float ROTATION_MODIFIER = 72F;
	private static final Float CENTER_NEEDLE = 72F;
	private static final Float NEEDLE_START = 0F;
	private static final String TAG = "MartinTuner : TunerFragment";
	
	private ImageView tunerNeedle;
	private ImageView tunerModeLabel;
	
	/**
	 * Cents deviation last drawn. 0 means the needle is at rest.
	 */
	private Float lastPitch = 0F;
	/**
	 * Index into both tuner_mode_images and tuner_modes_pitches, so those arrays must match in
	 * length and order.
	 */
	private Integer currentTunerMode = 0;
	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.tuner_fragment, parent, false);
		
		//set onclick listeners for the buttons:
		Button tunerModeNext = (Button) v.findViewById(R.id.tunerModeNext);
		Button tunerModePrev = (Button) v.findViewById(R.id.tunerModePrev);
		Button earTrainerSwitch = (Button) v.findViewById(R.id.earTrainerSwitch);
		earTrainerSwitch.setOnClickListener(this);
		tunerModeNext.setOnClickListener(this);
		tunerModePrev.setOnClickListener(this);
		
		//set reference to tuner frequency and pitch TextViews:
		tunerPitch = (TextView) v.findViewById(R.id.tunerPitch);
		tunerFrequency = (TextView) v.findViewById(R.id.tunerFrequency);
		
		//set reference to needle and tuner mode label image:
		tunerNeedle = (ImageView) v.findViewById(R.id.tunerNeedle);
		tunerModeLabel = (ImageView) v.findViewById(R.id.tunerModeLabel);
	
		return v;
	}
	
	@Override
	public void onDestroy(){
		
		// After onPause, record is already null, so this normally throws and the catch ignores it.
		try{
			record.close();
			record.interrupt();
			record.recorder.stop();
			record.recorder.release();
			record = null;
		}catch(Throwable e){
			//something wrong
		}	
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		try{
			// close() must come before interrupt(). Once mRunning is false, the thread leaves its
			// outer loop instead of reopening the mic when the read loop ends. Both come first, so
			// they also reach a thread that has not opened its recorder yet.
			record.close();
			record.interrupt();
			record.recorder.stop();
			record.recorder.release();
			record = null;
	   
		}catch(Throwable e){
			//something wrong
		}
		super.onPause();
	}
	
	@Override
	public void onResume(){		
		try{
			// Each resume starts a new recording thread, and onPause ends it and drops the
			// reference.
			record = new Record(this);	 
        }catch(Throwable e){
           //something wrong
        }
		super.onResume();
	}
	
	
	public void onClick(View v) {
		FragmentManager fragmentManager;
		switch(v.getId()){
			case R.id.earTrainerSwitch:
				fragmentManager = getActivity().getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, new EarTrainerFragment()).commit();
				fragmentManager.executePendingTransactions();
				break;
			case R.id.tunerModeNext:
				changeMode("next");
				break;
			case R.id.tunerModePrev:
				changeMode("prev");
				break;
			}
	}
	
	private void changeMode(String direction){
		//get the image view which contains the tuner label image:
		ImageView tunerModeLabelView = (ImageView) getView().findViewById(R.id.tunerModeLabel);
				
		//get an array of the tuner_mode_images :
		String tunerModeImages[] = getResources().getStringArray(R.array.tuner_mode_images);
				
		
		//if scrolling through modes
		if(direction == "next"){
			// Wraps: next from the last mode gives 0, and prev from 0 gives the last.
			if(currentTunerMode < tunerModeImages.length - 1){
				currentTunerMode = currentTunerMode + 1; //load the next mode
			}else{
				currentTunerMode = 0; //load the first mode
			}
		}else if(direction == "prev"){
			if(currentTunerMode == 0){
				currentTunerMode = tunerModeImages.length - 1; //load last mode
			}else{
				currentTunerMode = currentTunerMode - 1; //load the previous mode
			}
		}
		//get the image id:
		int tunerModeImageID = getResources().getIdentifier(tunerModeImages[currentTunerMode] , "drawable", getActivity().getPackageName());
	    //set that images to the label:
		tunerModeLabelView.setImageResource(tunerModeImageID);
		
	}
	
	/**
	 * Posted to the UI thread by the recording thread when its read loop ends; does nothing once
	 * the view is gone.
	 */
	public void resetUI(){
		if(getView() == null) return;
		
		//stop any running needle animation
		tunerNeedle.clearAnimation();
		
		//reset the needle to 0 and get it
		ImageView tunerNeedleImageView = (ImageView) getView().findViewById(R.id.tunerNeedle);
		// Animates from the angle last drawn back to rest over 1.5 s. Fill-after keeps the needle
		// there once the animation ends.
		RotateAnimation rotate = new RotateAnimation(lastPitch + ROTATION_MODIFIER, NEEDLE_START, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF , 0.5f);
		tunerNeedle.setAnimation(rotate);
		
		rotate.setInterpolator(new DecelerateInterpolator());
		rotate.setDuration(1500);
		rotate.setFillEnabled(true);
		rotate.setFillAfter(true);
		rotate.start();
		
		
		int tunerNeedleImageID = getResources().getIdentifier("tuner_needle", "drawable", getActivity().getPackageName());
		tunerNeedleImageView.setImageResource(tunerNeedleImageID);
		
		//reset the last pitch:
		lastPitch = 0F;
		//empty the pitch and frequency text views:
		tunerFrequency.setText("");
		tunerPitch.setText("");

	}
	
	public void updateUI(){
		
	    try{
	    	//get the needle image view:
	    	ImageView tunerNeedleImageView = (ImageView) getView().findViewById(R.id.tunerNeedle);
	    	
	    	//if pitch is in range:
			if(record.hertz > 0 && record.hertz < HERTZ_MAX){		
				
				String tunerModesPitches[] = getResources().getStringArray(R.array.tuner_modes_pitches);
				//split the strings on the tunerModesPitches array into enabled pitches:
				List<String> tunerModeNotes = Arrays.asList(tunerModesPitches[currentTunerMode].split(","));	
				//if the current pitch is in the current mode array:
				if(tunerModeNotes.contains(pitchInfo.getPitchName(record.hertz))){
					
					//update text views
					tunerFrequency.setText(new StringBuilder().append(String.format("%.2f", record.hertz)).append("Hz"));
					tunerPitch.setText(pitchInfo.getPitchName(record.hertz));
					
					//calculate cents deviation:
					double centsDeviation = pitchInfo.centsDeviation(record.hertz);		   
					
					//set the lastPitch with the centsDeviation:
					Float currentPitch = new Float(pitchInfo.centsDeviation(record.hertz));
					
					//only update if animation isn't going to repeat:
					if(!currentPitch.equals(lastPitch)){
						Log.w("SAME", lastPitch.toString());
						RotateAnimation rotate;
						int tunerNeedleImageID;
						
						//stop any running needle animation
						tunerNeedle.clearAnimation();
						//if pitch is in range set to green needle
						if(centsDeviation <= CENTS_DEVIATION_MAX && centsDeviation >= CENTS_DEVIATION_MIN){
							tunerNeedleImageID = getResources().getIdentifier("tuner_needle_green", "drawable", getActivity().getPackageName());
							rotate = new RotateAnimation(lastPitch + ROTATION_MODIFIER, CENTER_NEEDLE, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
				
						}else{
							tunerNeedleImageID = getResources().getIdentifier("tuner_needle", "drawable", getActivity().getPackageName());
							rotate = new RotateAnimation(lastPitch + ROTATION_MODIFIER, currentPitch + ROTATION_MODIFIER, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
						}
						
						tunerNeedle.setAnimation(rotate);
						tunerNeedle.setDrawingCacheEnabled(true);
						rotate.setDuration(300);
						rotate.setInterpolator(new DecelerateInterpolator());
						rotate.setFillEnabled(true);
						rotate.setFillAfter(true);
						rotate.startNow();
	
						tunerNeedleImageView.setImageResource(tunerNeedleImageID);				
						lastPitch = currentPitch;
					}
				}else{
					//pitch is not in the current mode, reset the needle if the last update did not already:
					if(lastPitch != 0F){
						//reset the needle
						tunerNeedle.clearAnimation();
						RotateAnimation rotate = new RotateAnimation(lastPitch + ROTATION_MODIFIER, NEEDLE_START, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF , 0.5f);
						tunerNeedle.setAnimation(rotate);
						
						rotate.setInterpolator(new DecelerateInterpolator());
						rotate.setDuration(500);
						rotate.setFillEnabled(true);
						rotate.setFillAfter(true);
						rotate.start();
						
						
						int tunerNeedleImageID = getResources().getIdentifier("tuner_needle", "drawable", getActivity().getPackageName());
						tunerNeedleImageView.setImageResource(tunerNeedleImageID);
						
						//reset the last pitch:
						lastPitch = 0F;
						//empty the pitch and frequency text views:
						tunerFrequency.setText("");
						tunerPitch.setText("");
					}
				}			
			}else{
				//reset the needle
				tunerNeedle.clearAnimation();
				RotateAnimation rotate = new RotateAnimation(lastPitch + ROTATION_MODIFIER, NEEDLE_START, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF , 0.5f);
				tunerNeedle.setAnimation(rotate);
				
				rotate.setInterpolator(new DecelerateInterpolator());
				rotate.setDuration(500);
				rotate.setFillEnabled(true);
				rotate.setFillAfter(true);
				rotate.start();
				
				
				int tunerNeedleImageID = getResources().getIdentifier("tuner_needle", "drawable", getActivity().getPackageName());
				tunerNeedleImageView.setImageResource(tunerNeedleImageID);
				
				//reset the last pitch:
				lastPitch = 0F;
				//empty the pitch and frequency text views:
				tunerFrequency.setText("");
				tunerPitch.setText("");
			}
		}catch(Throwable ex){
			// Any failure is logged and this update is skipped, so the posted runnable never
			// throws on the UI thread.
			Log.w("Tuner_Error", "Error updating UI", ex);
		}
	}
	
	
	
	/** This thread records and handles pitch detection.
	 */
	private static class Record extends Thread {

		public AudioRecord recorder;
    	private int sampleRate;
    	private int bufferSize;
    	/**
    	 * Latest pitch in Hz. Set to the median when reporting, but also overwritten by each raw
    	 * YIN result, including -1.
    	 */
    	public double hertz;
    	private boolean stopped = false;
    	private YinFFT yin = new YinFFT();
    	private volatile boolean mRunning = false;
    	private TunerFragment callbackFragment;
    	private static final String TAG = "Record";

		/**
		 * Starts the thread at once. Callers stop it with close() and then interrupt().
		 */
		public Record(TunerFragment callbackFragment) {
			this.callbackFragment = callbackFragment;
			// Set before the thread starts, so a close() that comes first is not undone.
			mRunning = true;
			this.start();
		}
		
		public void close(){
			mRunning = false;
		}
		
		/** Called in a background thread started in the constructor.
		 *  Keeps an AudioRecord open and checks for notes until
		 *  interrupted. 
		 */
		public void run(){
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			// The outer loop reopens the mic after an exception, as long as close() has not been
			// called.
			while(mRunning){
				try {
					Log.i(TAG, "Opening audio input");
					
					/*
	                 * - open the audio input if it isn't open
	                 */
					recorder = openAudio();
	
	                /*
	                 * - initialize the buffer that will hold the values
	                 */
	                short[] audioData;
					
					/*
					 * - initialize a buffer that is large enough to hold multiple reads
					 */
					audioData = new short[bufferSize];
	
					/**
					 * - this thread will continue to loop, so long as it is
					 *   not interrupted, to read in more data from the audio input
					 */
					recorder.startRecording();
				    /*
	                 * - initialize list, which will contain detected Hertz values
	                 */
	                ArrayList<Double> hertzList = new ArrayList<Double>();
					// interrupted() clears the flag, so only mRunning keeps the outer loop from
					// starting again.
					while (!interrupted()) {
						/*
						 * - read an amount of samples from the audio input
						 *   and store in audioData buffer
						 */
			             int read = recorder.read(audioData, 0, audioData.length);
			                    
			                    if (read < audioData.length) { 
			                        // No audio properly read from mic
			                        // Let external thread know this was a possible error case
			                        // Update the UI to reflect it
			                        callbackFragment.getActivity().runOnUiThread(new Runnable() {
			        					public void run() {
			        						callbackFragment.resetUI();
			        					}
			        				});
			                        
			                    } else {
	
			                        
			                        // With a threshold of 1, each stored reading is reported on
			                        // the following read and the list is cleared. The median of
			                        // one value is index (1+1)/2-1 = 0. With 4 values, the 2nd and
			                        // 3rd after sorting would be averaged.
			                        if (hertzList.size() == 1) { // normalize 1
			                            
			                            Collections.sort(hertzList);
			                            
			                            // get median
			                            if (hertzList.size() % 2 == 1) { 
			                               
			                                this.hertz = hertzList.get((hertzList.size() + 1) / 2 - 1);
			                            } else { 
			                                
			                                double lower = hertzList.get(hertzList.size() / 2 - 1);
			                                double upper = hertzList.get(hertzList.size() / 2);
			                                
			                                this.hertz = (lower + upper) / 2;
			                            }
			                           
			                            callbackFragment.getActivity().runOnUiThread(new Runnable() {
			     	            		    public void run() {
					     	            		callbackFragment.updateUI();
					     	            	}
					     	            });	
			                            
			                            hertzList.clear();
			                        
			                        } else { // else continue analyzing
			                            // append to list of Hertz values
			                        	
						                this.hertz = yin.getPitch(audioData, audioData.length);
			                           
			                        	
			                      
			                            // -1 and values at or above HERTZ_MAX are never stored, so
			                            // a read with no pitch adds nothing and triggers no
			                            // report.
			                            if(this.hertz != -1 && this.hertz < HERTZ_MAX){
			                        	    hertzList.add(this.hertz);
			                            }
			                            
			                            
			                        }
			                    }
					}
					/*
					 * - out of the previous while() loop due to interruption
					 *   signal and processing thread will be stopped
					 */
					callbackFragment.getActivity().runOnUiThread(new Runnable() {
    				     public void run() {
    				        callbackFragment.resetUI();
    				    }
    				});
					
					recorder.stop();
					} catch (Throwable ex) {
				
					//Log error:
					Log.w(TAG, "Error reading audio", ex);
				} finally {
					// Each pass frees its recorder before the next one opens.
					if (recorder != null) recorder.release();
				}
			}
		}
		
		 /**
		  * Returns null when no rate initialises. run() then throws at startRecording, logs, and
		  * tries again while running.
		  */
		 private AudioRecord openAudio() {
		        AudioRecord audio = null;
		        int[] srs = new int[] { 44100 }; 
		        
		        for (int i = 0; i < srs.length; i++) {
		            // increase the buffer size for lower freq notes
		        	try {
		                // The buffer is the largest of the platform minimum, 1024 and one second
		                // of samples. At 44100 Hz minS becomes 44100 unless the minimum is larger.
		                int minS = Math.max(AudioRecord.getMinBufferSize(srs[i],
		                        AudioFormat.CHANNEL_IN_MONO,
		                        AudioFormat.ENCODING_PCM_16BIT), 1024);
		                int bufSz = (int) (srs[i] * 1.0f);
		                if (bufSz > minS) minS = bufSz;
		                audio = new AudioRecord(
		                        MediaRecorder.AudioSource.MIC, srs[i],
		                        AudioFormat.CHANNEL_IN_MONO,
		                        AudioFormat.ENCODING_PCM_16BIT, minS);
		                
		                // A rate the device rejects is released and the next one is tried.
		                if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
		                    audio.release(); audio = null;
		                    continue;
		                }
		                
		                // working sample rate 
		                sampleRate = audio.getSampleRate();
		                
		                // run() allocates this many shorts per read, so each read asks for one
		                // second of mono audio at 44100 Hz.
		                bufferSize = minS;
		               
		                break;
		            } catch (IllegalArgumentException e) {
		                continue;
		            }
		        }
		        return audio;
		    }
	}
}
