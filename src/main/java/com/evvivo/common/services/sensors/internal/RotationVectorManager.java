/*
 * Derives device rotation from the single rotation-vector sensor. A listener hands a copy of each
 * event's values to the worker thread created by the base class. The worker turns the latest
 * vector into the shared 4x4 rotation matrix. Accuracy changes reach the orientation manager only
 * when they differ from the previously forwarded value.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.util.Log;

final class RotationVectorManager extends SensorInstanceManager {

    private static final String logTag = "RotationVectorManager";

    private int lastAccuracy = -1;

    RotationVectorManager(@NonNull Context context, @NonNull OrientationManager orientationManager) {
        super(context, orientationManager);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // The worker exists only between start and stop, so events outside that window are
            // logged and dropped.
            if (worker != null) {
                ((RotationVectorWorker) worker).setRotationVector(sensorEvent.values);
            } else {
                Log.w(logTag, "Sensor Worker is not available.");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (accuracy != lastAccuracy) {
                lastAccuracy = accuracy;
                orientationManager.onAccuracyChanged(accuracy);
            }
        }
    };

    @Override
    protected void registerListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // If the device has no rotation-vector sensor, no events arrive, and computeRotation
            // keeps returning false.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), orientationManager.samplingPeriod);
        }
    }

    @Override
    protected void unregisterListeners() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected SensorWorker createWorker(@NonNull Context context, @NonNull OrientationManager orientationManager) {
        return new RotationVectorWorker(context, orientationManager);
    }

    static class RotationVectorWorker extends SensorWorker {

        /**
         * A copy of the latest event values, as the framework reuses the event's array. It stays
         * null until the first sensor event.
         */
        private volatile float[] rotationVector;

        /**
         * Private, so only the enclosing manager's createWorker builds this worker.
         */
        private RotationVectorWorker(@NonNull Context context, @NonNull OrientationManager orientationManager) {
            super(context, orientationManager);
        }

        @Override
        boolean computeRotation() {
            boolean valid = false;

            if (rotationVector != null) {
                // rotationMatrix is the inherited 16-element array, so this fills a full 4x4
                // matrix for the base loop to transform.
                SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
                valid = true;
            }

            return valid;
        }

        void setRotationVector(float[] rotationVector) {
            this.rotationVector = rotationVector.clone();
        }
    }
}
