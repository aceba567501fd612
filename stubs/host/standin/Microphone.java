/*
 * Stand-in for the phone's microphone (host side, not app code): Robolectric's AudioRecord reads
 * the sound the room makes, a tone set with hear() or silence, as 16-bit samples at the record's
 * sample rate. A read returns once the phone's clock has let that much sound pass, and the phone
 * then waits for the app to take it in (until it reads again or stops), as if that were instant.
 */
package standin;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowAudioRecord;

public class Microphone {
	private static volatile double hz;
	private static volatile int peak;
	private static volatile boolean failNextRead;
	/** The record that reads the microphone now, and what it hears. */
	private static volatile AudioRecord last;
	private static Sound lastSound;

	/** Connects the microphone to AudioRecord, in a silent room; call before the app starts. */
	public static void install() {
		silence();
		last = null;
		// Robolectric asks for the source at every read.
		ShadowAudioRecord.setSourceProvider(record -> {
			synchronized (Microphone.class) {
				if (record != last) {
					last = record;
					lastSound = new Sound(record);
				}
				return lastSound;
			}
		});
	}

	/** From now on the microphone hears a tone of hz with this peak (16-bit scale). */
	public static void hear(double toneHz, int toneAmplitude) {
		hz = toneHz;
		peak = toneAmplitude;
	}

	public static void silence() {
		peak = 0;
	}

	/** The next read fails with an error code, as when the system takes the microphone away for a moment. */
	public static void failNextRead() {
		failNextRead = true;
	}

	/** Whether an app records from the microphone now. */
	public static boolean inUse() {
		AudioRecord record = last;
		return record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	/**
	 * Waits, up to 2 s of real time, until an app reads the microphone: an app's record thread
	 * starts on the computer's time, which the phone's clock (Host.run) does not wait for.
	 */
	public static boolean awaitUse() {
		long giveUp = System.nanoTime() + 2_000_000_000L;
		while (!inUse() && System.nanoTime() < giveUp) {
			Thread.yield();
		}
		return inUse();
	}

	private static class Sound implements ShadowAudioRecord.AudioRecordSource {
		private final AudioRecord record;
		private final Handler main = new Handler(Looper.getMainLooper());
		private long start = -1;
		private long samples;
		private boolean heard;

		Sound(AudioRecord record) {
			this.record = record;
		}

		@Override
		public synchronized int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			if (failNextRead) {
				failNextRead = false;
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
			int rate = record.getSampleRate();
			if (start < 0) {
				start = SystemClock.uptimeMillis();
			}
			heard = false;
			notifyAll();
			// The blocking flag is ignored: every read waits until the phone's clock has let its
			// whole size pass, where a non-blocking AudioRecord read returns at once. Channels are
			// ignored too, so each short is one sample; at 44100 Hz, 4410 shorts arrive 100 ms
			// after start.
			main.postAtTime(this::arrive, start + (samples + size) * 1000 / rate);
			try {
				while (!heard) {
					wait();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return 0;
			}
			for (int i = 0; i < size; i++, samples++) {
				buffer[offset + i] = (short) Math.round(peak * Math.sin(2 * Math.PI * hz * samples / rate));
			}
			return size;
		}

		/** On the phone's main thread once the sound of a read has passed: hands it over, waits for the app. */
		private synchronized void arrive() {
			heard = true;
			notifyAll();
			long giveUp = System.nanoTime() + 1_000_000_000L;
			try {
				while (heard && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
						&& System.nanoTime() < giveUp) {
					wait(5);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
