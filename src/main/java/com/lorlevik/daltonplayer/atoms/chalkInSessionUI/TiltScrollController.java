/*
 * Registers for rotation-vector readings between requestAllSensors and releaseAllSensors, turns
 * each reading into azimuth and pitch, and reports the change since the previous reading to the
 * Listener in pixels. Readings that change nothing after rounding are dropped.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns head tilt into scrolling: the change of the device's orientation between two rotation
 * readings becomes a scroll by x (turning sideways) and y (nodding), in pixels.
 */
class TiltScrollController implements SensorEventListener {
    interface Listener {
        void onTilt(int x, int y);
    }

    /**
     * A change of 0.01 radian moves 10 pixels; 0.0004 radian rounds to 0 and is not reported.
     */
    private static final float PIXELS_PER_RADIAN = 1000f;

    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    private final Listener listener;
    private float[] lastOrientation;

    TiltScrollController(Context context, Listener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    void requestAllSensors() {
        // Forgetting the previous reading makes the first event after registering set a baseline
        // instead of reporting movement made while unregistered.
        lastOrientation = null;
        // On a device without this sensor nothing registers, so no tilt is ever reported.
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    void releaseAllSensors() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Fresh arrays matter: lastOrientation keeps this one, and reusing a buffer would make
        // every later difference zero.
        final float[] rotation = new float[9];
        final float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        // getOrientation fills azimuth, pitch and roll in radians; only the first two are used.
        SensorManager.getOrientation(rotation, orientation);
        if (lastOrientation != null) {
            final int x = Math.round((orientation[0] - lastOrientation[0]) * PIXELS_PER_RADIAN);
            final int y = Math.round((orientation[1] - lastOrientation[1]) * PIXELS_PER_RADIAN);
            if (x != 0 || y != 0) {
                listener.onTilt(x, y);
            }
        }
        lastOrientation = orientation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
