/*
 * Robolectric test of how MusicFftModel turns FFT magnitudes into CYLINDER_NUM bar levels. A
 * synthetic spectrum with one tone is fed to onFftDataCapture, and the levels the registered
 * listener receives are compared. A tone must raise only the band that holds its bin, by its
 * loudness in decibels. Full scale gives a higher level, and silence gives all zeros.
 */
package com.quadalor.model;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicFftModelTest {

	@Test
	public void aToneLiftsTheBandOfItsFrequencyByItsLoudnessInDecibels() {
		MusicFftModel model = MusicFftModel.getInstanceWithCreate();
		byte[][] bars = new byte[1][];
		// A lambda cannot assign a local variable, so a one-slot array holds the latest levels the
		// listener gets.
		model.addFftListener((levels, rate) -> bars[0] = levels);
		// Bins of a 2048-point FFT at 44.1 kHz (21.5 Hz each): 43 Hz, 108 Hz, 258 Hz, 750 Hz, 1.9 kHz,
		// 5.4 kHz and 15 kHz, one in each band, bass first.
		int[] bins = { 2, 5, 12, 35, 90, 250, 700 };
		for (int band = 0; band < bins.length; band++) {
			byte[] expected = new byte[MusicFftModel.CYLINDER_NUM];
			// Amplitude 8000 of 32768 is 31 on the 8-bit scale: 29.9 dB.
			expected[band] = 29;
			assertArrayEquals(expected, levels(model, bars, bins[band], 8000));
		}
		// Full scale, 32767, on bin 35 (band 3) gives 39, higher than the 29 for 8000. All other
		// bands stay at 0.
		assertArrayEquals(new byte[] { 0, 0, 0, 39, 0, 0, 0 }, levels(model, bars, 35, 32767));
		// Zero amplitude must give all bars 0, not a negative or undefined level.
		assertArrayEquals(new byte[7], levels(model, bars, 35, 0));
	}

	/** The bars for the magnitudes of an FFT of 2048 samples holding a tone on bin k. */
	private static byte[] levels(MusicFftModel model, byte[][] bars, int k, int amplitude) {
		int[] magnitudes = new int[2048];
		// amplitude * 1024 is amplitude * n / 2, the magnitude a real FFT of a sine on bin k gives
		// (see AudioProcessTest). It is set on bin k and on its mirror 2048 - k.
		magnitudes[k] = magnitudes[2048 - k] = amplitude * 1024;
		model.onFftDataCapture(magnitudes);
		// The levels are read only after Host.run, so a listener call made later on the app's
		// thread has happened by then.
		Host.run(10);
		return bars[0];
	}
}
