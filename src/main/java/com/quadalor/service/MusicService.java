/*
 * Bound service that wraps a MusicPlayer and keeps a MusicFftModel visualizer in step with
 * playback. Clients reach the instance through MusicServiceBinder and call playback methods that
 * mostly pass straight to the player; play, playNext, playPre and rePlay then enable the
 * visualizer, while pause, stop and exit disable it. A receiver registered in onCreate and removed
 * in onDestroy watches storage media broadcasts and ends playback when media is ejected.
 */
package com.quadalor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quadalor.Utils.LogUtils;
import com.quadalor.data.MusicData;
import com.quadalor.data.MusicPlayer;
import com.quadalor.model.MusicFftModel;

import java.util.List;

public class MusicService extends Service {

	private static final String TAG = MusicService.class.getSimpleName();

	private MusicPlayer mMusicPlayer;
	private SDStateBroadcast mSDStateBroadcast;

	/**
	 * Package-visible; obtained in onCreate and released in onDestroy.
	 */
	MusicFftModel musicFftModel;

	public class MusicServiceBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.i(TAG, "onCreate");
		// The methods below assume that onCreate has run and mMusicPlayer is non-null.
		mMusicPlayer = new MusicPlayer(this);
		mSDStateBroadcast = new SDStateBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI, so without this data scheme the filter would match
		// none of them.
		intentFilter.addDataScheme("file");
		registerReceiver(mSDStateBroadcast, intentFilter);
		musicFftModel = MusicFftModel.getInstanceWithCreate();

	}

	@Override
	public void onDestroy() {
		LogUtils.i(TAG, "onDestroy");
		if (musicFftModel != null){
			musicFftModel.onDestroy();
		}
		unregisterReceiver(mSDStateBroadcast);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.i(TAG, "onBind");
		// A fresh binder is returned per bind, yet each one hands back this same service.
		return new MusicServiceBinder();
	}


	public MediaPlayer getMediaPlayer() {
		// Unlike the other accessors this tolerates a missing player and returns null.
		return (mMusicPlayer != null) ? mMusicPlayer.getMediaPlayer() : null;
	}

	public void refreshMusicList(List<MusicData> musicFileList) {
		mMusicPlayer.refreshMusicList(musicFileList);

	}

	/**
	 * Appends the player's list to the caller's list without clearing it, so a non-empty list
	 * keeps its old entries.
	 */
	public void getFileList(List<MusicData> musicFileList) {
		List<MusicData> tmp = mMusicPlayer.getFileList();

		int count = tmp.size();
		for (int i = 0; i < count; i++) {
			musicFileList.add(tmp.get(i));
		}

	}

	public int getCurPosition() {
		return mMusicPlayer.getCurPosition();
	}

	public int getDuration() {
		return mMusicPlayer.getDuration();
	}

	public boolean pause() {
		boolean result = mMusicPlayer.pause();
		// The visualizer is turned off whatever pause returned.
		musicFftModel.setVisualizerEnabledState(false);

		return result;
	}


	public boolean play(int position) {
		Log.i(TAG,"play pos = " + position);
		boolean result = mMusicPlayer.play(position);
		// The visualizer is enabled after the player call even when play returns false.
		musicFftModel.setVisualizerEnabledState(true);
		return result;
	}

	public boolean playNext() {
		boolean result = mMusicPlayer.playNext();
		musicFftModel.setVisualizerEnabledState(true);
		return result;
	}


	public boolean playPre() {
		boolean result = mMusicPlayer.playPre();
		musicFftModel.setVisualizerEnabledState(true);
		return result;
	}


	public boolean rePlay() {
		boolean result = mMusicPlayer.replay();
		musicFftModel.setVisualizerEnabledState(true);
		return result;
	}


	public boolean seekTo(int rate) {
		// Seeking leaves the visualizer state unchanged.
		return mMusicPlayer.seekTo(rate);
	}

	public boolean stop() {
		boolean result = mMusicPlayer.stop();
		musicFftModel.setVisualizerEnabledState(false);
		return result;
	}

	public int getPlayState() {
		return mMusicPlayer.getPlayState();
	}

	public void exit() {
		// The visualizer is disabled before the player exits.
		musicFftModel.setVisualizerEnabledState(false);
		mMusicPlayer.exit();
	}

	public void sendPlayStateBroadcast() {
		mMusicPlayer.sendPlayStateBroadcast();

	}

	public void setPlayMode(int mode) {
		mMusicPlayer.setPlayMode(mode);
	}

	public int getPlayMode() {
		return mMusicPlayer.getPlayMode();
	}

	class SDStateBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Mounted, unmounted and scanner-finished are received but take no action; only eject
			// stops playback, through exit.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
				MusicService.this.exit();
			}
		}
	}

}
