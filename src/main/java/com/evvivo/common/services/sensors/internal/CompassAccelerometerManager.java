/*
 * Derives device rotation from the accelerometer and the magnetometer together. Two listeners copy
 * each sensor's latest readings into the worker thread created by the base class's start. That
 * thread low-pass filters both readings and builds a rotation matrix once each sensor has reported
 * at least once. Magnetometer accuracy changes go to the orientation manager only when the value
 * differs from the last one, while accelerometer accuracy is ignored. Both listeners are
 * registered and unregistered together at the orientation manager's sampling period.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.util.Log;

final class CompassAccelerometerManager extends SensorInstanceManager {

    private static final String logTag = "CompassAccelerometerMng";

    private int lastAccuracy = -1;

    private SensorEventListener magnetometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The worker is null before start and after stop, so events arriving then are logged
            // and dropped.
            if (worker != null) {
                ((CompassAccelerometerWorker) worker).setMagnetometer(event.values);
            } else {
                Log.w(logTag, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Repeated reports of the same accuracy are dropped; with lastAccuracy starting at -1,
            // the first report is forwarded unless it is -1 itself.
            if (accuracy != lastAccuracy) {
                lastAccuracy = accuracy;
                orientationManager.onAccuracyChanged(accuracy);
            }
        }
    };

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (worker != null) {
                ((CompassAccelerometerWorker) worker).setAccelerometer(event.values);
            } else {
                Log.w(logTag, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    CompassAccelerometerManager(@NonNull Context context, @NonNull OrientationManager orientationManager) {
        super(context, orientationManager);
    }

    @Override
    protected SensorWorker createWorker(@NonNull Context context, @NonNull OrientationManager orientationManager) {
        return new CompassAccelerometerWorker(context, orientationManager);
    }

    @Override
    protected void registerListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // The result of registerListener is ignored, so a device missing either sensor gets no
            // error here. Rotation then just never becomes valid, because computeRotation needs
            // both readings.
            sensorManager.registerListener(magnetometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), orientationManager.samplingPeriod);
            sensorManager.registerListener(accelerometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), orientationManager.samplingPeriod);
        }
    }

    @Override
    protected void unregisterListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(magnetometerListener);
            sensorManager.unregisterListener(accelerometerListener);
        }
    }

    /**
     * Runs on its own thread, and the base loop calls computeRotation repeatedly while the
     * listeners keep replacing the two reading arrays.
     */
    static class CompassAccelerometerWorker extends SensorWorker {

        /**
         * Holds a copy of the event's array, which the framework reuses for later events. It is
         * written on the sensor thread and read on the worker thread.
         */
        private volatile float[] accelerometerValues;

        private volatile float[] magnetometerValues;

        /**
         * Receives the inclination output of getRotationMatrix, which nothing here reads
         * afterwards.
         */
        private final float[] inclinationMatrix = new float[16];

        /**
         * Being static, this one filter is shared by every worker of this class, including a new
         * worker created after a stop and restart.
         */
        private final static LowPassFilter lowPassFilter = new LowPassFilter(25);

        /**
         * Three-element buffers for the filtered x, y and z values that getRotationMatrix reads.
         */
        private float[] filteredAccelerometer = new float[3];
        private float[] filteredMagnetometer = new float[3];

        CompassAccelerometerWorker(@NonNull Context context, @NonNull OrientationManager orientationManager) {
            super(context, orientationManager);
        }

        @Override
        boolean computeRotation() {
            boolean valid = false;
            // Until both sensors have delivered one event, this returns false and the base loop
            // simply tries again.
            if (accelerometerValues != null && magnetometerValues != null) {
                lowPassFilter.filter(accelerometerValues, filteredAccelerometer);
                lowPassFilter.filter(magnetometerValues, filteredMagnetometer);
                SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, filteredAccelerometer, filteredMagnetometer);
                valid = true;
            }
            return valid;
        }

        void setAccelerometer(float[] accelerometerValues) {
            this.accelerometerValues = accelerometerValues.clone();
        }

        /**
         * Copied for the same reason as the accelerometer values, since the framework reuses the
         * event's array.
         */
        void setMagnetometer(float[] magnetometerValues) {
            this.magnetometerValues = magnetometerValues.clone();
        }
    }
}
