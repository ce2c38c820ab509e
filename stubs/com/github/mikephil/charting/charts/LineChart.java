/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (a chart library no
 * registry serves): a ViewGroup that holds a LineData and draws its sets as plain lines. Only the
 * members LineChartConfigurer calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends ViewGroup {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private LineData data;
    /**
     * Both flags are stored and never read, so touches neither drag nor zoom; in MPAndroidChart
     * they switch dragging and scaling.
     */
    private boolean dragEnabled;
    private boolean scaleEnabled;
    private float visibleXMin = 0f;
    private float visibleXMax = Float.MAX_VALUE;
    private float lastX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** The data changed: redraw. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** The shown x window is at least min and at most max x-units wide. */
    public void setVisibleXRange(float min, float max) {
        this.visibleXMin = min;
        this.visibleXMax = max;
    }

    /** Moves the view so that x is the right edge of the shown window. */
    public void moveViewToX(float x) {
        // MPAndroidChart instead moves the viewport's left side to x; onDraw here ends the window
        // at lastX.
        this.lastX = x;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float width = Math.max(visibleXMin, Math.min(visibleXMax, lastX));
        float fromX = Math.max(0f, lastX - width);
        data.draw(canvas, fromX, fromX + Math.max(width, 1f), getWidth(), getHeight());
    }
}
