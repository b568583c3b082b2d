/*
 * Maps a frequency to the nearest equal-tempered note on the MIDI scale, with MIDI 69 at
 * referenceFrequency, and measures its offset in cents from that note. getPitchName and
 * centsDeviation both start from the rounded number midiPitch gives.
 */
package com.jalravex.tuner.media;

public class PitchInfo {
	public double referenceFrequency = 440.0;
	public String[] pitchNames = { "C", "C#", "D", "Eb", "E", "F", "F#", "G", "G#", "A", "Bb", "B" };
	public double log2;
	public double twelfthRootOfTwo;

	public PitchInfo() {
		log2 = Math.log(2.0);
		twelfthRootOfTwo = Math.pow(2.0, 1.0 / 12.0);
	}

	public String getPitchName(double frequency) {
		int midiPitch = midiPitch(frequency);
		int pitchClass = Math.abs(midiPitch % 12);
		return pitchNames[pitchClass];
	}

	public double centsDeviation(double frequency) {
		int midiPitch = midiPitch(frequency);
		double refFrequency = referenceFrequency(midiPitch);
		// Example: 445 Hz rounds to MIDI 69 (440 Hz), so the result is 1200·log2(445/440) ≈ +19.6
		// cents.
		return 1200 * log2(frequency / refFrequency);
	}

	public int midiPitch(double frequency) {
		// Example: 261.63 Hz gives 12·log2(0.5946) ≈ -9.0, so MIDI 60, pitch class 0, "C".
		return (int) Math.round(12 * log2(frequency / referenceFrequency)) + 69;
	}

	public double referenceFrequency(int midiPitch) {
		return Math.pow(twelfthRootOfTwo, midiPitch - 69) * referenceFrequency;
	}

	public double log2(double x) {
		return Math.log(x) / log2;
	}
}
