package com.jalravex.tuner.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.jalravex.tuner.ui.fragment.TunerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Record extends Thread {

	private static final String TAG = "Record";

	public AudioRecord recorder;

	public double hertz;
	private int sampleRate;
	/*
	 * BufferSize = number of samples read for each analysis.
	 */
	private int bufferSize;
	private boolean stopped = false;
	private YinFFT yin; // The object wrapper for YIN-FFT

	private TunerFragment callbackFragment;

	private volatile boolean mRunning = false;

	public Record(TunerFragment fragment) {
		yin = new YinFFT();

		callbackFragment = fragment;

		// Set before the thread starts, so a close() that comes first is not undone.
		mRunning = true;
		start();
	}

	public void close() {
		mRunning = false;
	}

	public void run() {
		
		android.os.Process.setThreadPriority(-19);
		// Each pass opens a new recorder and releases it at its end. Any Throwable in a pass is
		// logged and the loop starts over while mRunning holds.
		while (mRunning) {
			try {
				
				Log.i(TAG, "Opening audio input");
				recorder = openAudio();

				short[] audioData = new short[bufferSize];
				new AudioRecord.OnRecordPositionUpdateListener() {

					public void onPeriodicNotification(AudioRecord recorder) {
						new Date();
					}

					public void onMarkerReached(AudioRecord recorder) {
					}
				};
				recorder.startRecording();

				ArrayList<Double> hertzList = new ArrayList<Double>();
				// Only an interrupt ends this inner loop; close() alone does not.
				while (!interrupted()) {
					int read = recorder.read(audioData, 0, audioData.length);
					if (read == audioData.length) {

						// With a target of one detection, one buffer fills the list and the next
						// buffer publishes it. So a pitch is reported at most every second buffer.
						if (hertzList.size() == 1) { // desired number of detections - here 1

							Collections.sort(hertzList);

							// Median of the list. For example, size 3 picks index 1.
							if (hertzList.size() % 2 == 1) { // if odd no.
								hertz = hertzList.get((hertzList.size() + 1) / 2 - 1);
							} else { // if even no.
								double lower = hertzList.get(hertzList.size() / 2 - 1);
								double upper = hertzList.get(hertzList.size() / 2);
								hertz = (lower + upper) / 2.0;
							}
							callbackFragment.getActivity().runOnUiThread(new Runnable() {
								public void run() {
									callbackFragment.updateUI();
								}
							});

							hertzList.clear();
						} else { // populate the list
							hertz = yin.getPitch(audioData, audioData.length);
							
							// -1 is the detector's no-pitch result. Values at or above 44100 are
							// dropped.
							if(hertz != -1 && hertz < 44100){
								hertzList.add(hertz);
							}
						}
						
					} else { // nothing or too little was read, reset the display
						callbackFragment.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								callbackFragment.resetUI();
							}
						});
					}
				}
				callbackFragment.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						callbackFragment.resetUI();
					}
				});
				recorder.stop();
			} catch (Throwable x) {
				Log.w(TAG, "Error reading audio", x);
			} finally {
				if (recorder != null) recorder.release();
			}
			
		}
	}

	private AudioRecord openAudio() {
		int[] mSampleRates = new int[] { 44100 };
		for (int tempRate : mSampleRates) {
			try {
				int buffSize = AudioRecord.getMinBufferSize(tempRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

				buffSize = Math.max(buffSize, 1024);
				// Ensures at least half a second of audio: at 44100 Hz this raises the size to
				// 22050 unless the minimum is already larger.
				if (tempRate * .5 > buffSize) {
					buffSize = (int) (tempRate * .5);
				}

				AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, tempRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffSize);

				// A recorder that fails to initialise is released. A null return makes
				// startRecording in run() throw, which is caught and the pass retried.
				if (r.getState() == AudioRecord.STATE_INITIALIZED) {
					sampleRate = r.getSampleRate();
					// Set only on success; run() sizes its sample array from this.
					bufferSize = buffSize;
					return r;
				}else{ //Release the recorder and try again
					r.release();
				}
			} catch (IllegalArgumentException x) { // try next sampling rate
				}
		}
		return null;
	}
}
