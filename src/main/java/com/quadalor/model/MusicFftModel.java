/*
 * Fed by two producers: the Visualizer capture callback for the music player, and onFftDataCapture
 * for microphone magnitudes. Both reduce the bins to band levels with toLevels and call publish.
 * publish keeps only the newest result and posts at most one delivery to the main thread. The
 * delivery hands the levels to every listener and then to sendLampColor. sendLampColor writes at
 * most once per LAMP_WRITE_INTERVAL and only while the flash preference is on. onDestroy releases
 * the Visualizer and drops any queued delivery.
 */
package com.quadalor.model;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quadalor.Utils.LogUtils;
import com.quadalor.Utils.SharedPref;
import com.quadalor.Utils.Utils;
import com.quadalor.activity.CustomApplication;
import com.quadalor.data.Constants;
import com.quadalor.interfaces.OnFFTListener;

import java.util.ArrayList;

/**
 * Singleton that turns FFT data, from the Visualizer on the playing music or from the microphone
 * (AudioProcess), into CYLINDER_NUM bar levels. The levels go to the registered OnFFTListeners on
 * the main thread and, while music rhythm is on, the loudest bar's colour goes to the lamps.
 */
public class MusicFftModel {
	private static final String TAG = MusicFftModel.class.getSimpleName();

	/** Number of bars; bar i is drawn in Constants.sevenColors[length - 1 - i]. */
	public static final int CYLINDER_NUM = 7;
	/** Block rows VisualizerView has room for. */
	private static final int MAX_LEVEL = 39;
	/**
	 * The FFT callback receives CAPTURE_SIZE bytes, which gives 512 bins here.
	 */
	private static final int CAPTURE_SIZE = 1024;
	/** Shortest time between two colour writes to the lamps. */
	private static final long LAMP_WRITE_INTERVAL = 150;

	/**
	 * Created lazily and never cleared, so onDestroy leaves the instance for reuse.
	 */
	private static MusicFftModel sInstance;

	private final Handler mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Touched only on the main thread (add, remove and delivery), so it needs no lock.
	 */
	private final ArrayList<OnFFTListener> mListenerList = new ArrayList<OnFFTListener>();
	private Visualizer mVisualizer;
	/**
	 * The session of the current Visualizer, compared on each enable to detect a new player.
	 */
	private int mSessionId;
	/**
	 * uptimeMillis of the last lamp write; it starts at 0, so the first write goes through once
	 * uptime passes 150 ms.
	 */
	private long lastLampWriteTime;

	// The newest levels waiting for the main thread; older ones not yet delivered are dropped.
	private byte[] mPendingLevels;
	private int mPendingRate;
	/**
	 * True while a delivery is queued; guarded by this object's lock together with the pending
	 * fields.
	 */
	private boolean isDeliverPosted = false;

	private final Runnable mDeliverRunnable = new Runnable() {
		@Override
		public void run() {
			byte[] levels;
			int rate;
			// Taking the pending values and clearing the flag under the lock lets the next publish
			// post a new delivery.
			synchronized (MusicFftModel.this) {
				levels = mPendingLevels;
				rate = mPendingRate;
				isDeliverPosted = false;
			}
			for (int i = 0; i < mListenerList.size(); i++) {
				mListenerList.get(i).onFftChange(levels, rate);
			}
			// The lamp colour follows every delivered frame, and sendLampColor drops the writes
			// that come too soon.
			sendLampColor(levels);
		}
	};

	private final Visualizer.OnDataCaptureListener mCaptureListener = new Visualizer.OnDataCaptureListener() {
		@Override
		public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
		}

		@Override
		public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
			// fft[0] is the DC part, then (real, imaginary) pairs from bin 1 on.
			int n = fft.length / 2;
			// mags[0] stays 0, and fft[1] is never read, so only bins 1..n-1 reach toLevels.
			float[] mags = new float[n];
			for (int k = 1; k < n; k++) {
				// Visualizer bytes are signed, so hypot gives each bin's magnitude on the 8-bit
				// scale, e.g. (3, 4) gives 5.
				mags[k] = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
			}
			// publish does the hand-off to the listeners on the main thread.
			publish(toLevels(mags), samplingRate);
		}
	};

	private MusicFftModel() {
	}

	public static synchronized MusicFftModel getInstanceWithCreate() {
		// synchronized, so two threads cannot both create an instance.
		if (sInstance == null) {
			sInstance = new MusicFftModel();
		}
		return sInstance;
	}

	/** Call on the main thread. */
	public void addFftListener(OnFFTListener listener) {
		// A listener is added only once, however often it registers.
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	/** Call on the main thread. */
	public void removeFftListener(OnFFTListener listener) {
		mListenerList.remove(listener);
	}

	/**
	 * Turns FFT capture on the music player on or off. The Visualizer is made when first enabled,
	 * and again when the player has a new audio session.
	 */
	public void setVisualizerEnabledState(boolean enable) {
		try {
			if (enable) {
				// Returns without changes when there is no player yet.
				MediaPlayer player = MusicServiceManager.getInstance().getMediaPlayer();
				if (player == null) {
					return;
				}
				int sessionId = player.getAudioSessionId();
				// A Visualizer is bound to one audio session, so a new session needs a new
				// Visualizer.
				if (mVisualizer == null || sessionId != mSessionId) {
					releaseVisualizer();
					mVisualizer = new Visualizer(sessionId);
					mSessionId = sessionId;
					// A new Visualizer starts disabled, which is the state setCaptureSize
					// requires.
					mVisualizer.setCaptureSize(CAPTURE_SIZE);
					// Requests only FFT capture (waveform false, fft true), at the highest rate
					// the device allows.
					mVisualizer.setDataCaptureListener(mCaptureListener, Visualizer.getMaxCaptureRate(), false, true);
				}
			}
			// Disabling needs no player, only an existing Visualizer.
			if (mVisualizer != null) {
				mVisualizer.setEnabled(enable);
			}
		} catch (RuntimeException e) {
			// No Visualizer without the audio permission or on a session that has gone.
			LogUtils.i(TAG, "setVisualizerEnabledState " + enable + " failed: " + e);
			// A failed Visualizer is released, so the next enable builds a fresh one.
			releaseVisualizer();
		}
	}

	/**
	 * Magnitudes of an FFT of 16-bit microphone samples (AudioProcess): the array is as long as the
	 * FFT, and its upper half mirrors the lower half.
	 */
	public void onFftDataCapture(int[] magnitudes) {
		// Only the lower half is used, because the upper half mirrors it.
		int n = magnitudes.length / 2;
		// A sine of amplitude A gives A * length / 2; this brings it to the Visualizer's 8-bit
		// scale, A / 256.
		float scale = 128f * magnitudes.length;
		float[] mags = new float[n];
		for (int k = 1; k < n; k++) {
			// e.g. a 2048-point FFT gives scale 262144, and a full-scale sine of amplitude 32767
			// gives 32767 * 1024 = 33553408, which becomes 128.
			mags[k] = magnitudes[k] / scale;
		}
		// The microphone's sampling rate is not known here.
		publish(toLevels(mags), 0);
	}

	/**
	 * Bar levels from the magnitudes of bins 1..n-1 (8-bit scale): the bands widen geometrically
	 * from the lowest bin to the highest, and a band's level is its loudest bin in dB, one block
	 * row per dB.
	 */
	private byte[] toLevels(float[] mags) {
		// For n = 512 the band ends are 2, 6, 14, 35, 86, 210 and 512, so the bands cover bins
		// [1,2), [2,6), [6,14), [14,35), [35,86), [86,210) and [210,512).
		byte[] levels = new byte[CYLINDER_NUM];
		int n = mags.length;
		int start = 1;
		for (int band = 0; band < CYLINDER_NUM; band++) {
			int end = (int) Math.round(Math.pow(n, (band + 1) / (double) CYLINDER_NUM));
			// Each band gets at least one bin and never runs past n; for small n, such as 8, the
			// rounded ends collide and start + 1 pushes them apart.
			end = Math.min(Math.max(end, start + 1), n);
			// An empty band (start equal to end) keeps max at 0.
			float max = 0;
			for (int k = start; k < end; k++) {
				max = Math.max(max, mags[k]);
			}
			// log10(0) is -Infinity, which the int cast turns into Integer.MIN_VALUE and the clamp
			// into 0; a magnitude of 100 gives 40 dB, which is clamped to 39.
			int level = (int) (20 * Math.log10(max));
			levels[band] = (byte) Math.min(MAX_LEVEL, Math.max(0, level));
			start = end;
		}
		return levels;
	}

	private void publish(byte[] levels, int samplingRate) {
		synchronized (this) {
			// Overwrites any levels not yet delivered, so a slow main thread sees only the newest
			// frame.
			mPendingLevels = levels;
			mPendingRate = samplingRate;
			if (isDeliverPosted) {
				return;
			}
			isDeliverPosted = true;
		}
		// Posting outside the lock keeps the capture thread from holding it during the post.
		mUIHandler.post(mDeliverRunnable);
	}

	private void sendLampColor(byte[] levels) {
		long now = SystemClock.uptimeMillis();
		// The throttle is checked before the preference, and both are checked before any lamp
		// work.
		if (now - lastLampWriteTime < LAMP_WRITE_INTERVAL
				|| !SharedPref.getFlashEnable(CustomApplication.getApplication())) {
			return;
		}
		lastLampWriteTime = now;
		int band = 0;
		// On a tie the lower band wins, since only a strictly higher level moves band.
		for (int i = 1; i < levels.length; i++) {
			if (levels[i] > levels[band]) {
				band = i;
			}
		}
		// The colour the loudest bar is drawn in, as bright as the bar is high.
		int color = Constants.sevenColors[Constants.sevenColors.length - 1 - band];
		// Brightness is the bar's share of MAX_LEVEL in percent, e.g. level 39 gives 100 and level
		// 20 gives 51.
		Utils.setLampColor(Utils.getColorByte(Color.red(color), Color.green(color), Color.blue(color),
				levels[band] * 100 / MAX_LEVEL));
	}

	private void releaseVisualizer() {
		if (mVisualizer != null) {
			// The field is cleared, so the next enable builds a new Visualizer.
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	public void onDestroy() {
		releaseVisualizer();
		// Removing the queued delivery and clearing the flag lets a later publish post again.
		mUIHandler.removeCallbacks(mDeliverRunnable);
		synchronized (this) {
			isDeliverPosted = false;
		}
	}
}
