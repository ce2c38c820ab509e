/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis, with the members
 * LineChartConfigurer calls: setPosition, setAxisMinimum and setDrawGridLines.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    /**
     * Stored but never read; MPAndroidChart draws the axis from these.
     */
    XAxisPosition position = XAxisPosition.TOP;
    float axisMinimum;
    boolean drawGridLines = true;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Sets the smallest x value the axis shows. */
    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** Turns the grid lines on or off. */
    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }
}
