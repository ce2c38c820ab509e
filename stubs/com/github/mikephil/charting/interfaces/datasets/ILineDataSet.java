/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet
 * (a chart library no registry serves). Only the members LineChartConfigurer calls.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {

    /** The number of entries in this set. */
    int getEntryCount();
}
