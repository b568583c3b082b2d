/*
 * Checks the pitch code on generated input. YinFFT is run on one second of a pure sine.
 * PitchInfo's note number, note name and cents deviation are checked for chosen frequencies.
 */
package com.jalravex.tuner.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PitchTest {

	/**
	 * Gives one second at 44100 samples per second, with amplitude 8000 of the 32767 a short can
	 * hold.
	 */
	private static short[] sine(double hertz) {
		short[] samples = new short[44100];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * hertz * i / 44100));
		}
		return samples;
	}

	@Test
	public void yinFftFindsThePitchBetweenWholeLags() {
		YinFFT yin = new YinFFT();
		// 44100 / 329.63 is about 133.8 samples, between two whole lags. Energy terms off by one
		// sample move the result by about 0.05 Hz.
		assertEquals(329.63, yin.getPitch(sine(329.63), 44100), 0.02);
	}

	@Test
	public void pitchInfoNamesTheNearestNoteAndItsCents() {
		PitchInfo pitchInfo = new PitchInfo();
		assertEquals(69, pitchInfo.midiPitch(440));
		assertEquals("A", pitchInfo.getPitchName(110));
		assertEquals("Eb", pitchInfo.getPitchName(311.13));
		// 20 cents sharp of A2, and 40 cents flat of C3 still names C.
		assertEquals(20, pitchInfo.centsDeviation(110 * Math.pow(2, 20 / 1200.0)), 0.01);
		// Being 40 cents flat of C is 60 cents sharp of B, so C stays the nearest note.
		assertEquals("C", pitchInfo.getPitchName(130.81 * Math.pow(2, -40 / 1200.0)));
		// 130.81 is C3 rounded. Against its exact value of about 130.8128 the deviation comes out
		// near -40.04 cents, which is why the tolerance is 0.05.
		assertEquals(-40, pitchInfo.centsDeviation(130.81 * Math.pow(2, -40 / 1200.0)), 0.05);
	}
}
