/*
 * A plain mutable holder for one saved colour entry, where both fields are 0 until they are set.
 */
package com.quadalor.data;

/**
 * A favourite colour: an ARGB colour int and a white level.
 */
public class ColorInfoData {

    private int color;
    private int w;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }
}
