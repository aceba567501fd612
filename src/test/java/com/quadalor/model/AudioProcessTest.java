/*
 * Tests the in-place FFT on pure sine waves of 2048 samples. For each tone, the largest bin below
 * n/2 must be the tone's bin, and the mirrored bin n - k must carry the same magnitude. For tones
 * exactly on a bin, that bin must hold 8000 * n / 2 within 1%, and the next bin must be nearly
 * empty.
 */
package com.quadalor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadalor.data.Complex;

import org.junit.Test;

public class AudioProcessTest {

	@Test
	public void fftFindsEachToneAtItsFrequencyWithItsAmplitude() {
		int n = 2048;
		int rate = 44100;
		// With 2048 points at 44100 Hz, a bin is about 21.5 Hz wide. 86.1328125 Hz lands exactly
		// on bin 4 and 5512.5 Hz exactly on bin 256. 1000 Hz (46.4) and 15000 Hz (696.6) fall
		// between bins and round to 46 and 697.
		for (double hz : new double[] { 86.1328125, 1000, 5512.5, 15000 }) {
			Complex[] x = new Complex[n];
			for (int i = 0; i < n; i++) {
				x[i] = new Complex(Math.round(8000 * Math.sin(2 * Math.PI * hz * i / rate)));
			}
			new AudioProcess().fft(x, n);
			// The search starts at bin 1, skipping the DC bin, and stops before n/2, where the
			// mirror half begins.
			int peak = 1;
			for (int k = 1; k < n / 2; k++) {
				peak = x[k].getIntValue() > x[peak].getIntValue() ? k : peak;
			}
			assertEquals(Math.round(hz * n / rate), peak);
			// The input is real, so bin n - k mirrors bin k; a difference of up to 2 is allowed
			// for rounding.
			assertEquals(x[peak].getIntValue(), x[n - peak].getIntValue(), 2);
			// A tone on a bin has all of its amplitude there: 8000 * n / 2.
			if (hz * n / rate == Math.rint(hz * n / rate)) {
				// The tolerance is 1% of 8000 * 2048 / 2 = 8,192,000, which is 81,920. The
				// neighbour bin must stay below that value.
				assertEquals(8000 * n / 2, x[peak].getIntValue(), 8000 * n / 200);
				assertTrue(x[peak + 1].getIntValue() < 8000 * n / 200);
			}
		}
	}
}
