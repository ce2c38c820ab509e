/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis, the type of the
 * left axis. LineChartConfigurer calls none of its members.
 */
package com.github.mikephil.charting.components;

public class YAxis {
}
