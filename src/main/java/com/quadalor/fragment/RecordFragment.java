/*
 * Microphone tab: a single button toggles listening. Starting opens a 16-bit mono AudioRecord and
 * hands it to AudioProcess with the read size, and stopping goes through audioProcess.stop. The
 * resulting levels reach this page's bars through MusicFftModel, where the visualizer is
 * registered while the view exists. isListening outlives the view, so a rebuilt view shows the
 * button in its current state.
 */
package com.quadalor.fragment;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalor.Utils.LogUtils;
import com.quadalor.model.AudioProcess;
import com.quadalor.model.MusicFftModel;
import com.quadalor.view.VisualizerView;
import com.lorvoro.loveme.R;

/**
 * Listens to the microphone: AudioProcess turns the sound into FFT data for MusicFftModel, which
 * moves the bars and, with music rhythm on, the lamps.
 */
public class RecordFragment extends BaseFragment implements View.OnClickListener {

	private String TAG = RecordFragment.class.getSimpleName();

	// 44100 Hz is the rate every device records at. READ_SIZE samples (46 ms) make one FFT.
	private static final int SAMPLE_RATE = 44100;
	private static final int READ_SIZE = 2048;

	private View holdView;
	private View recordBtn;
	private VisualizerView mBaseVisualizerView;
	private final AudioProcess audioProcess = new AudioProcess();
	private boolean isListening = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		holdView = inflater.inflate(R.layout.fragment_record, container, false);
		recordBtn = holdView.findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		// Restores the button from isListening, because listening can continue while the view is
		// rebuilt.
		recordBtn.setSelected(isListening);
		mBaseVisualizerView = (VisualizerView) holdView.findViewById(R.id.mBaseVisualizerView);
		// Registered for each view and removed in onDestroyView, so the bars only receive data
		// while they exist.
		MusicFftModel.getInstanceWithCreate().addFftListener(mBaseVisualizerView);
		return holdView;
	}

	@Override
	public void onDestroyView() {
		// Listening is not stopped here; audioProcess keeps running until quitThisFrag.
		MusicFftModel.getInstanceWithCreate().removeFftListener(mBaseVisualizerView);
		super.onDestroyView();
	}

	@Override
	public void dealAfterFragSelected() {
		if (getActivity() != null && getActivity().findViewById(R.id.bgLayer) != null) {
			getActivity().findViewById(R.id.bgLayer).setBackgroundResource(R.drawable.cg_bgd);
		}
	}

	@Override
	public void onClick(View v) {
		if (isListening) {
			quitThisFrag();
		} else {
			startListen();
		}
	}

	private void startListen() {
		// getMinBufferSize gives bytes, or a negative error code for an unsupported format, in
		// which case the Math.max below falls back to READ_SIZE * 2 = 4096 bytes.
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer (in bytes) holds at least one read of READ_SIZE 16-bit samples.
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, READ_SIZE * 2));
		// Without the microphone permission the record is not initialised.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			LogUtils.i(TAG, "microphone not available");
			// The record is released here because it is never handed to AudioProcess.
			audioRecord.release();
			return;
		}
		audioProcess.start(audioRecord, READ_SIZE);
		// The flag flips only after a successful start, so a failed open leaves the button
		// unselected.
		isListening = true;
		recordBtn.setSelected(true);
	}

	/**
	 * Stops listening; MainActivity calls it whenever another page is chosen, also before this
	 * page's view exists.
	 */
	public void quitThisFrag() {
		// Returns early when not listening, so repeated calls on page changes do nothing.
		if (!isListening) {
			return;
		}
		audioProcess.stop();
		isListening = false;
		// recordBtn is null until the first onCreateView.
		if (recordBtn != null) {
			recordBtn.setSelected(false);
		}
	}
}
