/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData: the data sets a
 * LineChart draws. draw is this stand-in's plain renderer, used by its LineChart.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    final List<ILineDataSet> dataSets;
    /**
     * Never read, since draw writes no value labels; MPAndroidChart draws values in this colour by
     * default.
     */
    int valueTextColor = Color.BLACK;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    /** Sets the colour of value labels. */
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /** The data set at this index. */
    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Appends the entry to the data set at this index. */
    public void addEntry(Entry e, int dataSetIndex) {
        ((LineDataSet) dataSets.get(dataSetIndex)).entries.add(e);
    }

    /**
     * Draws every set as a plain polyline over the x window [fromX, toX], the y range fitted to
     * the points shown.
     */
    public void draw(Canvas canvas, float fromX, float toX, int width, int height) {
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            for (Entry e : ((LineDataSet) set).entries) {
                if (e.x >= fromX && e.x <= toX) {
                    minY = Math.min(minY, e.y);
                    maxY = Math.max(maxY, e.y);
                }
            }
        }
        if (minY > maxY) {
            return;
        }
        // A tenth of the span (or 1 for a flat line) is left free above and below.
        float pad = maxY - minY == 0 ? 1 : (maxY - minY) / 10;
        minY -= pad;
        float spanY = maxY + pad - minY;
        float spanX = toX - fromX == 0 ? 1 : toX - fromX;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : dataSets) {
            LineDataSet lineSet = (LineDataSet) set;
            paint.setColor(lineSet.color);
            paint.setStrokeWidth(lineSet.lineWidth);
            Entry prev = null;
            for (Entry e : lineSet.entries) {
                if (prev != null && e.x >= fromX && prev.x <= toX) {
                    canvas.drawLine((prev.x - fromX) / spanX * width,
                            height - (prev.y - minY) / spanY * height,
                            (e.x - fromX) / spanX * width,
                            height - (e.y - minY) / spanY * height, paint);
                }
                prev = e;
            }
        }
    }
}
