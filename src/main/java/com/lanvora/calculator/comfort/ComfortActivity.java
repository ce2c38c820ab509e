package com.lanvora.calculator.comfort;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.lanvora.calculator.BaseActivity;
import com.lanvora.calculator.R;

/**
 * Sensor chart screen: while it is resumed, every accelerometer reading adds its X, Y and Z to the
 * chart's lines 0, 1 and 2.
 */
public class ComfortActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private LineChartConfigurer chartConfigurer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comfort);
        chartConfigurer = new LineChartConfigurer((LineChart) findViewById(R.id.chart));
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        // Readings stop reaching the chart as soon as the screen is no longer in front.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        chartConfigurer.appendPoint(event.values[0], 0);
        chartConfigurer.appendPoint(event.values[1], 1);
        chartConfigurer.appendPoint(event.values[2], 2);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
