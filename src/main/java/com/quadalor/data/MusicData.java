/*
 * A plain public-field record for one song; nothing here checks or fills the fields.
 */
package com.quadalor.data;

/**
 * One song of the media library.
 */
public class MusicData {

    public String mMusicName;
    /**
     * Duration in ms.
     */
    public int mMusicTime;
    public String mMusicPath;
    public String mMusicArtist;
    public long musicId;
    public long album_id;
}
