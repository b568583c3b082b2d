package com.jalravex.tuner.media;

import edu.emory.mathcs.jtransforms.fft.FloatFFT_1D;

public class YinFFT{
	
	private double threshold = 0.10;

	public double sampleRate = 44100;
	
	public double getPitch(short[] buffer, int bufferSize) { 
		double pitch = -1.0;

		// Paper Step 1, is to do nothing: Input is an array of signed ints

		// Step 2, compute The Difference Function
		int tauMax = 1024;
		double [] yinBuffer = new double [tauMax]; 
		// calculate the autocorrelation function
		
		// compute difference function
		float [] bufferFloats = new float[bufferSize * 2];
		float [] extendedFloats = new float[bufferSize * 2];
		float [] autocorrelation = new float[bufferSize * 2];
		// The transform has bufferSize complex points stored as interleaved real and imaginary
		// floats, hence arrays of 2*bufferSize.
		FloatFFT_1D dft = new FloatFFT_1D(bufferSize);
		
		// cumulative sum of square
		double [] yinBufferTerms = new double [tauMax];
		// Energy of the first tauMax samples. Each later term slides the window by one sample, so
		// the buffer needs at least 2047 samples.
		for (int i = 0; i < tauMax; i++){
			yinBufferTerms [0] += buffer[i]*buffer[i];
		}
		for (int i = 1; i < tauMax; i++){
			yinBufferTerms[i] = yinBufferTerms[i-1] - buffer[i-1] * buffer[i-1] + buffer[i + tauMax - 1] * buffer[i + tauMax - 1]; 
		}
		
		//calculate the autocorrelation (with FFT):
		for (int i = 0; i < bufferSize; i++){
			bufferFloats [2*i] = buffer[i];
			bufferFloats[2*i+1] = 0;
		}
		dft.complexForward(bufferFloats);
		
		// mirror the signal
		for (int i = 0; i < tauMax; i++){
			// The first tauMax samples are time-reversed, so multiplying the transforms yields
			// correlation rather than convolution.
			extendedFloats[2 * i] = buffer[tauMax - 1 - i];
			extendedFloats[2 * i + 1] = 0;
			extendedFloats[2 * i + bufferSize] = 0;
			extendedFloats[2 * i + bufferSize + 1] = 0;
		}
		dft.complexForward(extendedFloats);
		
		for(int i = 0; i< bufferSize; i++){
			// Complex multiplication per bin: (a+bi)(c+di) = (ac-bd) + (bc+ad)i.
			autocorrelation[2*i] = bufferFloats[2*i] * extendedFloats[2*i] - bufferFloats[2*i+1] * extendedFloats[2*i+1];
			autocorrelation[2*i+1] = bufferFloats[2*i+1] * extendedFloats[2*i] + bufferFloats[2 * i] * extendedFloats[2*i+1];
		}
		
		// The scaled inverse returns the correlation sums at their true magnitude, which matches
		// the energy terms.
		dft.complexInverse(autocorrelation, true);
		
		for (int i = 0; i < tauMax; i++){
			// d(tau) = energy at 0 + energy at tau - 2*correlation. The reversed window puts lag
			// tau at complex index tau+tauMax-1.
			yinBuffer[i] = yinBufferTerms[0] + yinBufferTerms[i] - 2 * autocorrelation[2*(i+tauMax-1)]; 
		}
		// Step 3, calculate the cumulative mean on the normalised difference
		// calculate normalised difference	

		yinBuffer[0] = 1;
		double runningSum = yinBuffer[1];
		for (int tau = 2; tau < tauMax; tau++) {
			runningSum += yinBuffer[tau];
			yinBuffer[tau] *= tau / runningSum;
			
		}

		// Step 4, is getting a minimum of the normalised difference
		int tau;
		int tauEstimate = -1;

		// first is step 4 (get the minimum)
		for (tau = 1; tau < tauMax; tau++) {
			if (yinBuffer[tau] < threshold) {
				while (tau + 1 < tauMax && yinBuffer[tau + 1] < yinBuffer[tau]) {
					tau++;
				}
				// found tau, exit loop
				tauEstimate = tau;
				break;
			}
		}

		
		// Step 5, parabolic interpolation
		if (tauEstimate != -1) {
			double betterTau;
			int x0 = (tauEstimate < 1) ? tauEstimate : tauEstimate - 1;
			int x2 = (tauEstimate + 1 < tauMax) ? tauEstimate + 1 : tauEstimate;
			if (x0 == tauEstimate) {
				betterTau = (yinBuffer[tauEstimate] <= yinBuffer[x2]) ? tauEstimate : x2;
			} else if (x2 == tauEstimate) {
				betterTau = (yinBuffer[tauEstimate] <= yinBuffer[x0]) ? tauEstimate : x0;
			} else {
				double s0 = yinBuffer[x0];
				double s1 = yinBuffer[tauEstimate];
				double s2 = yinBuffer[x2];

				double denominator = 2*s1 - s2 - s0;
				betterTau = tauEstimate + 0.5 * (s2 - s0) / denominator;
			}
			pitch = sampleRate / betterTau;
		}

		return pitch;
	}
}
