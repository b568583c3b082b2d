package com.jalravex.tuner.media;

public class Yin {

	private double threshold = 0.10;

	public double sampleRate = 44100;

	double getPitch(short[] buffer, int bufferSize) {
		double pitch = -1.0;

		// Paper Step 1, is to do nothing: Input is an array of signed ints

		// Step 2, compute The Difference Function
		int tauMax = 768;
		double[] yinBuffer = new double[tauMax];

		// compute difference function
		for (int tau = 1; tau < tauMax; tau++) {
			// Sums over the first tauMax samples at every lag, so the buffer needs at least
			// 2*767+1 = 1535 samples.
			for (int i = 0; i < tauMax; i++) {
				int delta = (buffer[i] - buffer[i + tau]);
				yinBuffer[tau] += delta * delta;
			}
		}

		// Step 3, calculate the cumulative mean on the normalised difference
		// calculate normalised difference

		yinBuffer[0] = 1;
		double runningSum = yinBuffer[1];
		for (int tau = 2; tau < tauMax; tau++) {
			runningSum += yinBuffer[tau];
			// Cumulative mean normalisation: d'(tau) = d(tau)*tau / sum of d(1..tau), with d'(0)
			// fixed at 1.
			yinBuffer[tau] *= tau / runningSum;

		}

		// Step 4, is getting a minimum of the normalised difference
		int tau;
		int tauEstimate = -1;

		// first is step 4 (get the minimum)
		for (tau = 1; tau < tauMax; tau++) {
			if (yinBuffer[tau] < threshold) {
				// After the first dip below threshold, slide down to that dip's local minimum.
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

				double denominator = 2 * s1 - s2 - s0;
				betterTau = tauEstimate + 0.5 * (s2 - s0) / denominator;
			}
			pitch = sampleRate / betterTau;
		}

		return pitch;
	}
}
