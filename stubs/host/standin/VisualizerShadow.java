/*
 * Stand-in for the phone's audio output as a Visualizer hears it (host side, not app code):
 * Robolectric's Visualizer shadow, extended so that an enabled Visualizer captures at its capture
 * rate, on the phone's clock, the FFT of what the MediaPlayer on its audio session plays (the song's
 * sound from MediaLibrary; silence when nothing plays there). The FFT is a DFT of capture-size 8-bit
 * samples (peak 100) in the Visualizer's layout: fft[0] the DC part, fft[1] the Nyquist part, then
 * (real, imaginary) of bins 1..n/2-1, each scaled by 2/n so that a tone's bin holds its amplitude.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;

@Implements(Visualizer.class)
public class VisualizerShadow extends ShadowVisualizer {
	private static final int RATE = 44100;
	/** The highest capture rate in milliHertz, as the phone's audio system reports it. */
	private static final int MAX_CAPTURE_RATE = 20000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int session;
	private int captureRate;

	private final Runnable capture = new Runnable() {
		@Override
		public void run() {
			triggerDataCapture();
			handler.postDelayed(this, 1000000L / captureRate);
		}
	};

	@Implementation
	protected static int getMaxCaptureRate() {
		return MAX_CAPTURE_RATE;
	}

	@Implementation
	protected int native_setup(Object weakThis, int audioSession, int[] id, Parcel attributionSource) {
		session = audioSession;
		setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getSamplingRate() {
				return RATE * 1000;
			}

			@Override
			public int getFft(byte[] fft) {
				hear(fft);
				return Visualizer.SUCCESS;
			}

			@Override
			public void release() {
				handler.removeCallbacks(capture);
			}
		});
		return Visualizer.SUCCESS;
	}

	@Override
	@Implementation
	protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform,
			boolean fft) {
		captureRate = rate;
		return super.setDataCaptureListener(listener, rate, waveform, fft);
	}

	@Override
	@Implementation
	protected int native_setEnabled(boolean enabled) {
		handler.removeCallbacks(capture);
		if (enabled && captureRate > 0) {
			// Captures run on the main looper, not on a capture thread as on Android, so they come
			// only as the test clock advances; 20000 milliHertz gives 50 ms.
			handler.postDelayed(capture, 1000000L / captureRate);
		}
		return super.native_setEnabled(enabled);
	}

	private void hear(byte[] fft) {
		Arrays.fill(fft, (byte) 0);
		MediaPlayer player = MediaLibrary.sessions.get(session);
		MediaLibrary.Song song = player == null ? null : MediaLibrary.song(player);
		if (song == null || shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED) {
			return;
		}
		int n = fft.length;
		int at = player.getCurrentPosition();
		double[] x = new double[n];
		double[] cos = new double[n];
		double[] sin = new double[n];
		for (int j = 0; j < n; j++) {
			x[j] = Math.round(100 * song.sound(at, j, RATE));
			cos[j] = Math.cos(2 * Math.PI * j / n);
			sin[j] = Math.sin(2 * Math.PI * j / n);
		}
		for (int k = 0; k <= n / 2; k++) {
			double re = 0;
			double im = 0;
			for (int j = 0; j < n; j++) {
				int w = (int) ((long) j * k % n);
				re += x[j] * cos[w];
				im -= x[j] * sin[w];
			}
			if (k == 0 || k == n / 2) {
				fft[k == 0 ? 0 : 1] = clamp(re * 2 / n);
			} else {
				fft[2 * k] = clamp(re * 2 / n);
				fft[2 * k + 1] = clamp(im * 2 / n);
			}
		}
	}

	private static byte clamp(double v) {
		return (byte) Math.max(-128, Math.min(127, Math.round(v)));
	}
}
