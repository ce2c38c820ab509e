/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet: a named list of
 * entries drawn as one line.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    final List<Entry> entries;
    final String label;
    int color = Color.BLACK;
    float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Sets the line colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Sets the line width in pixels. */
    public void setLineWidth(float width) {
        // Kept unclamped, as pixels; MPAndroidChart clamps it to 0–10 and converts from dp.
        this.lineWidth = width;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }
}
