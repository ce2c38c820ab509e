/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry: one point (x, y).
 */
package com.github.mikephil.charting.data;

public class Entry {
    final float x;
    final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
