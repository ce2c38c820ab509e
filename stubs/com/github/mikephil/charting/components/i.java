/*
 * Stand-in for MPAndroidChart's left-axis type (YAxis), which the library's shrunk build names
 * com.github.mikephil.charting.components.i. LineChartConfigurer calls none of its members.
 */
package com.github.mikephil.charting.components;

public class i {
}
