/*
 * A mutable timer record; type is fixed at construction, and hour and min start at 0 with the
 * timer off.
 */
package com.quadalor.data;

/**
 * One timer of the lamp: when it turns the lamp on or off, and whether it is set.
 */
public class TimeData {

    public enum TYPE {OPEN_LIGHT_TIME, CLOSE_LIGHT_TIME}

    public final TYPE type;
    public int hour;
    public int min;
    public boolean isEnable;

    public TimeData(TYPE type) {
        this.type = type;
    }
}
