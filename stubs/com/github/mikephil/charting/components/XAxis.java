/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis, with the members
 * LineChartConfigurer calls: setPosition, a(float) (the axis minimum) and a(boolean) (whether
 * grid lines are drawn).
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    XAxisPosition position = XAxisPosition.TOP;
    float axisMinimum;
    boolean drawGridLines = true;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Sets the smallest x value the axis shows. */
    public void a(float min) {
        this.axisMinimum = min;
    }

    /** Turns the grid lines on or off. */
    public void a(boolean enabled) {
        this.drawGridLines = enabled;
    }
}
