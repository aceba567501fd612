/*
 * A plain mutable pair that starts off, with index 0.
 */
package com.quadalor.data;

/**
 * The wake-up song of the on-timer: whether it plays and its position in the song list.
 */
public class TimeMusicData {

    public boolean isEnable;
    public int musicId;
}
