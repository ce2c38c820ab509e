/*
 * Sets up a scrollable line chart with three series and feeds it points one at a time. The
 * constructor styles the chart and adds X, Y and Z series, each seeded with a point at (0, 0).
 * appendPoint then adds a value to the series at a given index, places it at the next x, and
 * scrolls the view to it. The series list stays in a field, so clearChart can rebuild the same
 * starting state.
 */
package com.lanvora.calculator.comfort;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class LineChartConfigurer {

    private LineChart chart;
    /**
     * addSeries fills this list, and populateData wraps it in the chart's LineData.
     */
    private ArrayList<ILineDataSet> series = new ArrayList<ILineDataSet>();

    LineChartConfigurer(LineChart chart) {
        this.chart = chart;
        configureChart();
    }

    private void styleAxis(XAxis axis) {
        axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X starts at 0 to match the seed point that each series begins with.
        axis.setAxisMinimum(0f);
        axis.setDrawGridLines(false);
    }

    private void styleLeftAxis(YAxis axis) {
        // Left axis keeps its default style.
    }

    private void configureChart() {
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setBackgroundColor(Color.parseColor("#fafafa"));
        styleAxis(chart.getXAxis());
        styleLeftAxis(chart.getAxisLeft());
        populateData();
    }

    private void populateData() {
        // This order sets the index appendPoint uses: 0 is X, 1 is Y, 2 is Z.
        addSeries("#607d8b", "X");
        addSeries("#e91e63", "Y");
        addSeries("#673ab7", "Z");

        LineData lineData = new LineData(series);

        lineData.setValueTextColor(Color.GRAY);
        chart.setData(lineData);
        chart.invalidate();
    }

    public void addSeries(String color, String name) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        yVals.add(new Entry(0, 0));

        LineDataSet lineDataSet = new LineDataSet(yVals, name);
        lineDataSet.setColor(Color.parseColor(color));
        lineDataSet.setLineWidth(2f);

        series.add(lineDataSet);
    }

    public void appendPoint(float v, int seriesPos){
        LineData data = chart.getData();

        // The entry count becomes the new x. With the seed at 0, the first appended value lands at
        // x = 1, the next at 2, and so on.
        float x = data.getDataSetByIndex(seriesPos).getEntryCount();

        Entry e = new Entry(x, v);
        data.addEntry(e, seriesPos);

        chart.notifyDataSetChanged();
        // Shows between 4 and 8 x units at a time, then scrolls the view to the newest point.
        chart.setVisibleXRange(4f, 8f);
        chart.moveViewToX(x);
    }

    public ArrayList<ILineDataSet> getSeries(){
        return series;
    }

    public void clearChart(){
        // Starts over from the three series, each with its single (0, 0) point.
        chart.removeAllViews();
        // The list is emptied first so populateData does not add three more series to the old
        // ones.
        series.clear();
        populateData();
    }
}
