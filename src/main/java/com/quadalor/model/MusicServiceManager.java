/*
 * Keeps one process-wide binding to MusicService and forwards playback calls to it. The first
 * getInstance call builds the instance, and its constructor starts the bind on the application
 * context. The ServiceConnection then stores the service and tells the single registered listener.
 * Every forwarding method checks mService first, so calls made before the connection or after a
 * disconnect fall back to false, 0, null, loop mode or the stopped state instead of throwing.
 * Callers that must act once the service is ready register through setOnServiceConnectComplete,
 * which also fires at once if the bind has already finished.
 */
package com.quadalor.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.quadalor.Utils.LogUtils;
import com.quadalor.activity.CustomApplication;
import com.quadalor.data.MusicData;
import com.quadalor.data.MusicPlayer;
import com.quadalor.interfaces.IOnServiceConnectComplete;
import com.quadalor.service.MusicService;

import java.util.List;

/**
 * Singleton that binds MusicService on the application context and passes calls on to it. Until
 * the service is bound every call does nothing and returns false or 0.
 */
public class MusicServiceManager {
	private static final String TAG = MusicServiceManager.class.getSimpleName();
	private static MusicServiceManager sInstance;

	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected; every public
	 * method reads it as the test for being bound.
	 */
	private MusicService mService;
	private IOnServiceConnectComplete mConnectCompleteListener;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils.i(TAG, "onServiceConnected");
			// The cast holds only for the in-process binder that MusicService returns; the service
			// object itself is taken from that binder.
			mService = ((MusicService.MusicServiceBinder) service).getService();
			// A listener set after this point is handled by setOnServiceConnectComplete instead,
			// so neither order of connect and register misses the callback.
			if (mConnectCompleteListener != null) {
				mConnectCompleteListener.OnServiceConnectComplete();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtils.i(TAG, "onServiceDisconnected");
			mService = null;
		}
	};

	private MusicServiceManager() {
		// The application context keeps the binding independent of any activity, and
		// BIND_AUTO_CREATE starts the service if it is not running.
		Context context = CustomApplication.getApplication();
		context.bindService(new Intent(context, MusicService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public static synchronized MusicServiceManager getInstance() {
		if (sInstance == null) {
			sInstance = new MusicServiceManager();
		}
		return sInstance;
	}

	/**
	 * The listener is told at once when the service is already bound.
	 */
	public void setOnServiceConnectComplete(IOnServiceConnectComplete listener) {
		// Only one listener is kept; registering a new one replaces the last.
		mConnectCompleteListener = listener;
		if (mService != null && listener != null) {
			listener.OnServiceConnectComplete();
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mService != null ? mService.getMediaPlayer() : null;
	}

	public void refreshMusicList(List<MusicData> musicFileList) {
		if (mService != null) {
			mService.refreshMusicList(musicFileList);
		}
	}

	public boolean play(int position) {
		return mService != null && mService.play(position);
	}

	public boolean pause() {
		return mService != null && mService.pause();
	}

	public boolean rePlay() {
		return mService != null && mService.rePlay();
	}

	public boolean playNext() {
		return mService != null && mService.playNext();
	}

	public boolean playPre() {
		return mService != null && mService.playPre();
	}

	public boolean stop() {
		return mService != null && mService.stop();
	}

	public boolean seekTo(int rate) {
		return mService != null && mService.seekTo(rate);
	}

	public void setPlayMode(int mode) {
		if (mService != null) {
			mService.setPlayMode(mode);
		}
	}

	public int getPlayMode() {
		return mService != null ? mService.getPlayMode() : MusicPlayer.PLAY_MODE_LOOP;
	}

	public int getPlayState() {
		return mService != null ? mService.getPlayState() : MusicPlayer.PLAY_STATE_STOP;
	}

	public int getCurPosition() {
		return mService != null ? mService.getCurPosition() : 0;
	}

	public int getDuration() {
		return mService != null ? mService.getDuration() : 0;
	}

	public void sendPlayStateBroadcast() {
		if (mService != null) {
			mService.sendPlayStateBroadcast();
		}
	}
}
