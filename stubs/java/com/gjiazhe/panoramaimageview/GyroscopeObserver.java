/* Stand-in for PanoramaImageView (not served here): the gyroscope turns a wide image sideways inside its view. */
package com.gjiazhe.panoramaimageview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/** Sums the device's turn around its vertical axis, up to plus or minus the maximum, and hands it to the views as -1..1. */
public class GyroscopeObserver implements SensorEventListener {
    private final List<PanoramaImageView> views = new ArrayList<>();
    private SensorManager sensorManager;
    private long lastTimestamp;
    private double rotateRadian;
    private double maxRotateRadian = Math.PI / 9;

    /** Between 0 (exclusive) and pi/2. */
    public void setMaxRotateRadian(double maxRotateRadian) {
        if (maxRotateRadian <= 0 || maxRotateRadian > Math.PI / 2) {
            throw new IllegalArgumentException("The maximum rotation must be in (0, pi/2]");
        }
        this.maxRotateRadian = maxRotateRadian;
    }

    public void register(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor gyroscope = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        }
        lastTimestamp = 0;
        rotateRadian = 0;
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    void addView(PanoramaImageView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTimestamp != 0) {
            double seconds = (event.timestamp - lastTimestamp) / 1e9;
            // Only the turn about the y axis is summed here, and every event counts toward it; the
            // library also sums the x axis for tall images and adds an event only to an axis whose
            // rate outweighs the other two together.
            rotateRadian = Math.max(-maxRotateRadian, Math.min(maxRotateRadian, rotateRadian + event.values[1] * seconds));
            float progress = (float) (rotateRadian / maxRotateRadian);
            for (PanoramaImageView view : views) {
                view.setProgress(progress);
            }
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
