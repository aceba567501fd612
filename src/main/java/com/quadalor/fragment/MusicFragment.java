/*
 * Music tab. It lists the songs loaded by MusicDataModel and forwards list taps and the play,
 * pause, previous, next, mode and seek controls to MusicServiceManager. It shows the play state it
 * learns from the player's local broadcast. The song list reaches the player both from
 * onLoadFinish and from OnServiceConnectComplete, so whichever happens later still hands over the
 * current list. While a song plays, a handler tick refreshes the times and the progress bar every
 * UPDATE_INTERVAL ms, and the visualizer view receives FFT levels for its bars.
 */
package com.quadalor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalor.Utils.SharedPref;
import com.quadalor.Utils.TimeUtils;
import com.quadalor.data.MusicData;
import com.quadalor.data.MusicPlayer;
import com.quadalor.interfaces.IOnServiceConnectComplete;
import com.quadalor.interfaces.OnMusicLoadListener;
import com.quadalor.model.MusicDataModel;
import com.quadalor.model.MusicFftModel;
import com.quadalor.model.MusicServiceManager;
import com.quadalor.view.CustomProgressLayout;
import com.quadalor.view.InfoDialog;
import com.quadalor.view.VisualizerView;
import com.lorvoro.loveme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener it needs itself, so the same instance is registered with the views,
 * the data model and the service manager.
 */
public class MusicFragment extends BaseFragment implements View.OnClickListener, OnMusicLoadListener,
		IOnServiceConnectComplete, AdapterView.OnItemClickListener, CustomProgressLayout.OnProgressListener {

	private String TAG = MusicFragment.class.getSimpleName();

	/**
	 * At 500 ms the seconds display is never more than half a second behind.
	 */
	private static final long UPDATE_INTERVAL = 500;

	private View holdView;
	private View buttonPlay;
	private View buttonPause;
	private View buttonMode;
	private View flashBtn;
	private TextView textPlaySong;
	private TextView textViewCurTime;
	private TextView textViewTotalTime;
	private CustomProgressLayout progressLayout;
	private VisualizerView mBaseVisualizerView;
	private MusicListAdapter adapter;

	// A copy of the model's list, the one the service plays from.
	private final List<MusicData> musicList = new ArrayList<MusicData>();

	/**
	 * Bound to the looper of the thread that constructs the fragment; the progress ticks run
	 * there.
	 */
	private final Handler handler = new Handler();

	// Ticks while a song plays.
	private final Runnable updateProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs once even when the song is not playing, so a pause or stop still redraws the
			// final times.
			updateProgress();
			// Rescheduling only while PLAYING ends the loop on pause or stop without a separate
			// cancel.
			if (MusicServiceManager.getInstance().getPlayState() == MusicPlayer.PLAY_STATE_PLAYING) {
				handler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	/**
	 * Registered for PLAY_STATE_ACTION in initView; the player's broadcasts drive every change of
	 * the buttons and the title.
	 */
	private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state extra is read as STOP.
			updatePlayState(intent.getIntExtra(MusicPlayer.EXTRA_PLAY_STATE, MusicPlayer.PLAY_STATE_STOP),
					intent.getStringExtra(MusicPlayer.EXTRA_MUSIC_NAME));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MusicDataModel keeps its listeners for good, so this fragment adds itself once.
		MusicDataModel.getInstance().addMusicListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container.
		holdView = inflater.inflate(R.layout.fragment_music, container, false);
		initView();
		return holdView;
	}

	private void initView() {
		buttonPlay = holdView.findViewById(R.id.buttonPlay);
		buttonPause = holdView.findViewById(R.id.buttonPause);
		buttonMode = holdView.findViewById(R.id.buttonMode);
		flashBtn = holdView.findViewById(R.id.flashBtn);
		textPlaySong = (TextView) holdView.findViewById(R.id.textPlaySong);
		textViewCurTime = (TextView) holdView.findViewById(R.id.textViewCurTime);
		textViewTotalTime = (TextView) holdView.findViewById(R.id.textViewTotalTime);
		progressLayout = (CustomProgressLayout) holdView.findViewById(R.id.progressLayout);
		mBaseVisualizerView = (VisualizerView) holdView.findViewById(R.id.mBaseVisualizerView);

		holdView.findViewById(R.id.buttonPlayPre).setOnClickListener(this);
		holdView.findViewById(R.id.buttonPlayNext).setOnClickListener(this);
		buttonPlay.setOnClickListener(this);
		buttonPause.setOnClickListener(this);
		buttonMode.setOnClickListener(this);
		flashBtn.setOnClickListener(this);
		progressLayout.setOnProgressListener(this);

		ListView listView = (ListView) holdView.findViewById(R.id.listView);
		adapter = new MusicListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Refills from the model now, because a load that finished while there was no adapter
		// could not notify one.
		loadMusicList();

		flashBtn.setSelected(SharedPref.getFlashEnable(getActivity()));
		// Starts with the stopped look; the real state arrives when the service answers the
		// broadcast request.
		updatePlayState(MusicPlayer.PLAY_STATE_STOP, null);

		// Registered here and unregistered in onDestroyView, so the receiver only touches views
		// that exist.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playStateReceiver,
				new IntentFilter(MusicPlayer.PLAY_STATE_ACTION));
		// While this view exists, the bars receive levels from both the music and the microphone.
		MusicFftModel.getInstanceWithCreate().addFftListener(mBaseVisualizerView);
		// Registers for the connect notice so that the song list and the mode reach the player
		// once the service is bound.
		MusicServiceManager.getInstance().setOnServiceConnectComplete(this);

		// Sets the activity's shared background layer for this tab.
		getActivity().findViewById(R.id.bgLayer).setBackgroundResource(R.drawable.cg_bgd);
	}

	@Override
	public void onDestroyView() {
		// Stopping the tick first keeps updateProgress from touching views after they are gone.
		handler.removeCallbacks(updateProgressRunnable);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playStateReceiver);
		MusicFftModel.getInstanceWithCreate().removeFftListener(mBaseVisualizerView);
		// With the adapter gone, loadMusicList skips the notify until a new view is built.
		adapter = null;
		super.onDestroyView();
	}

	@Override
	public void dealAfterFragSelected() {
		// Both checks skip the call when the fragment is detached or the layout has no bgLayer.
		if (getActivity() != null && getActivity().findViewById(R.id.bgLayer) != null) {
			getActivity().findViewById(R.id.bgLayer).setBackgroundResource(R.drawable.cg_bgd);
		}
	}

	private void loadMusicList() {
		musicList.clear();
		// Copies the model's backing list, so later model changes appear only after the next load
		// callback.
		musicList.addAll(MusicDataModel.getInstance().getMusicList().getDataList());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadFinish() {
		loadMusicList();
		// Pushes the fresh list to the player, so the row index of a tap names the same song
		// there.
		MusicServiceManager.getInstance().refreshMusicList(musicList);
	}

	@Override
	public void OnServiceConnectComplete() {
		// Covers the case where the library finished loading before the service was bound.
		MusicServiceManager.getInstance().refreshMusicList(musicList);
		// Shows the player's current mode, since a new view starts without one.
		updateModeView(MusicServiceManager.getInstance().getPlayMode());
		// The answer reaches playStateReceiver and sets the buttons, song name and times.
		MusicServiceManager.getInstance().sendPlayStateBroadcast();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is used as the song index, which matches because the player was given
		// this same list.
		MusicServiceManager.getInstance().play(position);
	}

	@Override
	public void onProgressChange(int progress) {
		// The player seeks in the background; the next tick shows where it got to.
		MusicServiceManager.getInstance().seekTo(progress);
	}

	@Override
	public void onClick(View v) {
		MusicServiceManager manager = MusicServiceManager.getInstance();
		switch (v.getId()) {
		case R.id.buttonPlayPre:
			manager.playPre();
			break;
		case R.id.buttonPlay:
			manager.rePlay();
			break;
		case R.id.buttonPause:
			manager.pause();
			break;
		case R.id.buttonPlayNext:
			manager.playNext();
			break;
		case R.id.buttonMode:
			// Cycles loop, random, single and back to loop, e.g. single (2) gives (2+1)%3 = 0.
			int mode = (manager.getPlayMode() + 1) % 3;
			manager.setPlayMode(mode);
			updateModeView(mode);
			InfoDialog.showToast(getActivity(), mode == MusicPlayer.PLAY_MODE_RANDOM ? R.string.to_random_mode
					: (mode == MusicPlayer.PLAY_MODE_SINGLE ? R.string.to_single_mode : R.string.to_loop_mode));
			break;
		case R.id.flashBtn:
			// MusicFftModel reads this same preference before each lamp write, so the toggle takes
			// effect on the next write.
			boolean isEnable = !SharedPref.getFlashEnable(getActivity());
			SharedPref.setFlashEnable(getActivity(), isEnable);
			flashBtn.setSelected(isEnable);
			InfoDialog.showToast(getActivity(), isEnable ? R.string.turn_on_music_rhythm : R.string.turn_off_music_rhythm);
			break;
		default:
			break;
		}
	}

	private void updateModeView(int mode) {
		// Any mode other than random or single shows the loop icon.
		buttonMode.setBackgroundResource(mode == MusicPlayer.PLAY_MODE_RANDOM ? R.drawable.mode_list_random
				: (mode == MusicPlayer.PLAY_MODE_SINGLE ? R.drawable.mode_list_single : R.drawable.mode_list_loop));
	}

	private void updatePlayState(int state, String musicName) {
		// PAUSE, STOP and NOFILE all show the play button.
		boolean isPlaying = state == MusicPlayer.PLAY_STATE_PLAYING;
		buttonPlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		buttonPause.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		// A null name clears the title.
		textPlaySong.setText(musicName == null ? "" : musicName);
		// Removing the tick before running it prevents a second tick chain when several broadcasts
		// arrive during playback.
		handler.removeCallbacks(updateProgressRunnable);
		updateProgressRunnable.run();
	}

	private void updateProgress() {
		int curPosition = MusicServiceManager.getInstance().getCurPosition();
		int duration = MusicServiceManager.getInstance().getDuration();
		textViewCurTime.setText(formatTime(curPosition));
		textViewTotalTime.setText(formatTime(duration));
		// The long cast keeps curPosition * 100 from overflowing, e.g. 90000 of 180000 ms gives
		// 50; a duration of 0 gives 0 instead of a division by zero.
		progressLayout.setProgress(duration > 0 ? (int) ((long) curPosition * 100 / duration) : 0);
	}

	/** 83000 ms gives "01:23". */
	private static String formatTime(int ms) {
		// Minutes are not wrapped into hours, e.g. 3723000 ms gives "62:03".
		int seconds = ms / 1000;
		return TimeUtils.TimeFormat(seconds / 60) + ":" + TimeUtils.TimeFormat(seconds % 60);
	}

	/**
	 * Reads musicList directly, so it shows whatever loadMusicList last copied.
	 */
	private class MusicListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musicList.size();
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_listview_item, parent, false);
			}
			MusicData data = musicList.get(position);
			((TextView) convertView.findViewById(R.id.musicName)).setText(data.mMusicName);
			((TextView) convertView.findViewById(R.id.musicAritst)).setText(data.mMusicArtist);
			return convertView;
		}
	}
}
