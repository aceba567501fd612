/*
 * Keeps a list of the device's audio tracks longer than one minute, read from the MediaStore on a
 * background HandlerThread, in one lazily created instance. The constructor queues the first load
 * and notifyUpdate queues a reload. After each load, MSG_load_finish is posted to a main-looper
 * handler, which calls onLoadFinish on each registered listener. Listeners therefore run on the UI
 * thread and can read getMusicList from there.
 */
package com.quadalor.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.quadalor.activity.CustomApplication;
import com.quadalor.data.MusicData;
import com.quadalor.data.SyncArrayList;
import com.quadalor.interfaces.OnMusicLoadListener;

import java.util.ArrayList;

public class MusicDataModel {
    final private String TAG = MusicDataModel.class.getSimpleName();
    private static MusicDataModel sInstance;
    private static Object sGlobalLock = new Object();
    private final Context mApplicationContext;
    final private HandlerThread mBackgroundThread;
    final private BackgroundHandler mBackgroundHandler;
    final private UIHandler mUIhandler;
    private final Object mLock = new Object();
    /**
     * Message codes 1 to 3: the first two go to the background handler and the last to the UI
     * handler.
     */
    public static final int MSG_Initialise = 1;
    public static final int MSG_update = MSG_Initialise + 1;
    public static final int MSG_load_finish = MSG_update + 1;

    /**
     * Cleared at the start of each load and refilled row by row, so a reader during a load can see
     * a partial list.
     */
    private final SyncArrayList<MusicData> gMusicList = new SyncArrayList<MusicData>();

    private final ArrayList<OnMusicLoadListener> mListenerList = new ArrayList<OnMusicLoadListener>();

    /*通过全局判断是否显示音乐灯列表*/
    public static boolean isShowMusicListLayout = true;


    final class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The initial load and an update do the same work. Both end with MSG_load_finish, even
            // when the query returns no cursor.
            switch (msg.what) {
                case MSG_Initialise:
                    loadMusicFileList();
                    notifyUIhandler(MSG_load_finish);
                    break;
                case MSG_update:
                    loadMusicFileList();
                    notifyUIhandler(MSG_load_finish);
                    break;
                default:
                    break;
            }
        }
    }

    private class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_load_finish:
                    // Iterates by index over the live list, so a listener added during the loop is
                    // also called in this pass.
                    for(int i=0;i<mListenerList.size();i++){
                        mListenerList.get(i).onLoadFinish();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    private MusicDataModel(Context context) {
        // Remember the application context.
        mApplicationContext = context.getApplicationContext();

        // Remember the UI thread.
        mUIhandler = new UIHandler(Looper.getMainLooper());

        // Create the background thread and handler.
        mBackgroundThread = new HandlerThread(TAG + ":Background");
        mBackgroundThread.start();
        mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());

        // The first load is queued as the last constructor step, after both handlers exist.
        notifyInitialise();
    }

    /**
     * Created on the first call, with the application context from CustomApplication.
     */
    public static MusicDataModel getInstance() {
        synchronized (sGlobalLock) {
            if (sInstance == null) {
                sInstance = new MusicDataModel(CustomApplication.getApplication().getApplicationContext());
            }

            return sInstance;
        }
    }

    private void notifyInitialise() {
        synchronized (mLock) {
            mBackgroundHandler.removeMessages(MSG_Initialise);
            Message msg = mBackgroundHandler.obtainMessage();
            msg.what = MSG_Initialise;
            mBackgroundHandler.sendMessage(msg);
        }
    }

    public void notifyUpdate() {
        synchronized (mLock) {
            // Drops any queued initial load or update before queuing one update, so repeated calls
            // while the thread is busy collapse into a single further reload.
            mBackgroundHandler.removeMessages(MSG_Initialise);
            mBackgroundHandler.removeMessages(MSG_update);
            Message msg = mBackgroundHandler.obtainMessage();
            msg.what = MSG_update;
            mBackgroundHandler.sendMessage(msg);
        }
    }

    private void loadMusicFileList(){
        gMusicList.clear();

        //查询媒体库,查询条件为音乐文件
        //Media.EXTERNAL_CONTENT_URI表示外部储存卡
        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
        // Queries all external audio rows with no filter or sort order; a null result leaves the
        // list empty.
        Cursor cursor = mApplicationContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null);

        if(cursor != null){
            //光标移动至开头，获取音频信息
            cursor.moveToFirst();
            int colIDIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int colNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int colTimeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int colPathIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int colArtistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int colALBUM_IDIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

            // The loop is bounded by the row count and advances with moveToNext after each row;
            // with zero rows nothing is read before the cursor closes.
            int fileNum = cursor.getCount();
            // 遍历游标，将音频信息取出
            for(int counter = 0; counter < fileNum; counter++) {
                MusicData data = new MusicData();
                data.mMusicName = cursor.getString(colNameIndex);
                data.mMusicTime = cursor.getInt(colTimeIndex);
                data.mMusicPath = cursor.getString(colPathIndex);
                data.mMusicArtist = cursor.getString(colArtistIndex);
                data.musicId = cursor.getLong(colIDIndex);
                data.album_id = cursor.getLong(colALBUM_IDIndex);

                // Duration is in milliseconds: a track of 59,999 ms or exactly 60,000 ms is
                // skipped, and one of 60,001 ms is kept.
                if(data.mMusicTime > 1000*60){//只保存播放时间大于1分钟的音频文件
                    gMusicList.add(data);
                }

                //光标移动至下一个位置
                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    public synchronized void notifyUIhandler(int msgType) {
        synchronized (mLock) {
            // Removing pending messages of the same type first means several loads finishing
            // before the main thread runs notify listeners once.
            mUIhandler.removeMessages(msgType);
            Message msg = mUIhandler.obtainMessage();
            msg.what = msgType;
            mUIhandler.sendMessage(msg);
        }
    }

    public SyncArrayList<MusicData> getMusicList(){
        return gMusicList;
    }

    /**
     * Listeners are kept until removed. Adding the same listener twice makes it get called twice.
     */
    public void addMusicListener(OnMusicLoadListener listener){
        mListenerList.add(listener);
    }

    public void removeMusicListener(OnMusicLoadListener listener){
        // Removes the first entry equal to the argument, so a listener added twice needs two
        // removals.
        mListenerList.remove(listener);
    }
}
