/*
 * Wraps a single MediaPlayer that plays from a private copy of a song list, and tracks its own
 * play state, current index and play mode. play() is the core path: it resets the player, sets the
 * source, prepares synchronously and starts. pause, replay, stop and seekTo act only in the states
 * that allow them. When a song ends, onCompletion picks the next song according to the mode. Each
 * state change ends in sendPlayStateBroadcast. exit() releases the player, and a later play
 * creates a new one.
 */
package com.quadalor.data;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import com.quadalor.Utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One MediaPlayer over a song list. Every change of the play state is broadcast (in-process, through
 * LocalBroadcastManager) with PLAY_STATE_ACTION.
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener {

	private static final String TAG = MusicPlayer.class.getSimpleName();

	public static final String PLAY_STATE_ACTION = "com.quadalor.action.PLAY_STATE";
	public static final String EXTRA_PLAY_STATE = "play_state";
	public static final String EXTRA_MUSIC_NAME = "music_name";

	/**
	 * The state is tracked here rather than read from MediaPlayer, and NOFILE comes only from play
	 * on an empty list.
	 */
	public static final int PLAY_STATE_STOP = 0;
	public static final int PLAY_STATE_PLAYING = 1;
	public static final int PLAY_STATE_PAUSE = 2;
	public static final int PLAY_STATE_NOFILE = 3;

	// After a song ends: the next one in the list (wrapping), a random one, or the same one again.
	public static final int PLAY_MODE_LOOP = 0;
	public static final int PLAY_MODE_RANDOM = 1;
	public static final int PLAY_MODE_SINGLE = 2;

	private final Context mContext;
	private MediaPlayer mMediaPlayer;
	/**
	 * Filled by copying in refreshMusicList, so later changes to the caller's list do not reach
	 * the player.
	 */
	private final List<MusicData> mMusicFileList = new ArrayList<MusicData>();
	private final Random mRandom = new Random();
	/**
	 * Moves only after play's range check passes, so it always names the last song actually
	 * requested.
	 */
	private int mCurPlayIndex = 0;
	private int mPlayState = PLAY_STATE_STOP;
	private int mPlayMode = PLAY_MODE_LOOP;

	public MusicPlayer(Context context) {
		mContext = context;
		mMediaPlayer = createMediaPlayer();
	}

	private MediaPlayer createMediaPlayer() {
		MediaPlayer player = new MediaPlayer();
		// Registering this object as the completion listener is what makes songs advance according
		// to the play mode.
		player.setOnCompletionListener(this);
		return player;
	}

	public void refreshMusicList(List<MusicData> musicFileList) {
		// mCurPlayIndex is left as it is; if the new list is shorter, a later replay of that index
		// fails the range check in play and returns false.
		mMusicFileList.clear();
		mMusicFileList.addAll(musicFileList);
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<MusicData> getFileList() {
		return mMusicFileList;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public boolean play(int position) {
		// An empty list is reported as NOFILE with a broadcast, whereas a bad index only returns
		// false and broadcasts nothing.
		if (mMusicFileList.isEmpty()) {
			mPlayState = PLAY_STATE_NOFILE;
			sendPlayStateBroadcast();
			return false;
		}
		if (position < 0 || position >= mMusicFileList.size()) {
			return false;
		}
		mCurPlayIndex = position;
		// exit() releases the player; the next play makes a new one (with a new audio session).
		if (mMediaPlayer == null) {
			mMediaPlayer = createMediaPlayer();
		}
		try {
			// reset returns the player to idle from any state, so setDataSource is allowed
			// whatever was playing before.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mMusicFileList.get(position).mMusicPath);
			// prepare blocks the calling thread until the file is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mPlayState = PLAY_STATE_PLAYING;
		} catch (Exception e) {
			LogUtils.i(TAG, "play " + position + " failed: " + e);
			mPlayState = PLAY_STATE_STOP;
		}
		sendPlayStateBroadcast();
		return mPlayState == PLAY_STATE_PLAYING;
	}

	public boolean pause() {
		// Only a playing song can be paused; in any other state nothing is broadcast.
		if (mPlayState != PLAY_STATE_PLAYING) {
			return false;
		}
		mMediaPlayer.pause();
		mPlayState = PLAY_STATE_PAUSE;
		sendPlayStateBroadcast();
		return true;
	}

	/**
	 * Resumes a paused song; when nothing is paused, plays the current song from its start.
	 */
	public boolean replay() {
		// From STOP or NOFILE this goes through play, which restarts the song at mCurPlayIndex
		// from the beginning.
		if (mPlayState != PLAY_STATE_PAUSE) {
			return play(mCurPlayIndex);
		}
		mMediaPlayer.start();
		mPlayState = PLAY_STATE_PLAYING;
		sendPlayStateBroadcast();
		return true;
	}

	public boolean stop() {
		// MediaPlayer.stop is reached only from PLAYING or PAUSE, so exit can call this method
		// whatever the state.
		if (mPlayState != PLAY_STATE_PLAYING && mPlayState != PLAY_STATE_PAUSE) {
			return false;
		}
		mMediaPlayer.stop();
		mPlayState = PLAY_STATE_STOP;
		sendPlayStateBroadcast();
		return true;
	}

	/**
	 * @param rate percent of the song, 0..100
	 */
	public boolean seekTo(int rate) {
		if (mPlayState != PLAY_STATE_PLAYING && mPlayState != PLAY_STATE_PAUSE) {
			return false;
		}
		// The long cast keeps duration * rate from overflowing an int, e.g. 180000 ms at rate 50
		// seeks to 90000 ms.
		mMediaPlayer.seekTo((int) ((long) mMediaPlayer.getDuration() * rate / 100));
		return true;
	}

	public boolean playNext() {
		if (mMusicFileList.isEmpty()) {
			// With no songs, this goes through play(0) only so that NOFILE is reported.
			return play(0);
		}
		int size = mMusicFileList.size();
		// In loop and single mode the index wraps, e.g. index 4 of 5 songs goes to 0; random mode
		// may pick the same song again.
		return play(mPlayMode == PLAY_MODE_RANDOM ? mRandom.nextInt(size) : (mCurPlayIndex + 1) % size);
	}

	public boolean playPre() {
		if (mMusicFileList.isEmpty()) {
			return play(0);
		}
		int size = mMusicFileList.size();
		// Adding size before the modulo keeps the index non-negative, e.g. index 0 of 5 songs goes
		// to 4.
		return play(mPlayMode == PLAY_MODE_RANDOM ? mRandom.nextInt(size) : (mCurPlayIndex - 1 + size) % size);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Single mode repeats a song only when it ends on its own; playNext and playPre still move
		// in list order.
		if (mPlayMode == PLAY_MODE_SINGLE) {
			play(mCurPlayIndex);
		} else {
			playNext();
		}
	}

	public void setPlayMode(int mode) {
		// The value is not range-checked; any value other than RANDOM or SINGLE behaves as loop.
		mPlayMode = mode;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	public int getPlayState() {
		return mPlayState;
	}

	/** Milliseconds into the current song, 0 when stopped. */
	public int getCurPosition() {
		// The MediaPlayer is read only while a source is prepared; in any other state the method
		// answers 0.
		if (mPlayState != PLAY_STATE_PLAYING && mPlayState != PLAY_STATE_PAUSE) {
			return 0;
		}
		return mMediaPlayer.getCurrentPosition();
	}

	/** Length of the current song in milliseconds, 0 when stopped. */
	public int getDuration() {
		if (mPlayState != PLAY_STATE_PLAYING && mPlayState != PLAY_STATE_PAUSE) {
			return 0;
		}
		return mMediaPlayer.getDuration();
	}

	public void sendPlayStateBroadcast() {
		Intent intent = new Intent(PLAY_STATE_ACTION);
		intent.putExtra(EXTRA_PLAY_STATE, mPlayState);
		// The name is added only while the index is inside the list; otherwise a receiver gets
		// null for EXTRA_MUSIC_NAME.
		if (mCurPlayIndex < mMusicFileList.size()) {
			intent.putExtra(EXTRA_MUSIC_NAME, mMusicFileList.get(mCurPlayIndex).mMusicName);
		}
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	public void exit() {
		if (mMediaPlayer != null) {
			// stop() leaves the state at STOP, so the state checks in pause, stop, seekTo and the
			// getters keep them off the released player until play creates a new one.
			stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
