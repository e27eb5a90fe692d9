package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.rendering.internal.GlobalTicker;

/**
 * Owns one SensorWorker per start()/stop() cycle. Call stop() before start() again, because
 * start() overwrites worker.
 */
abstract class SensorInstanceManager {

    protected final Context context;
    final OrientationManager orientationManager;

    @Nullable
    SensorWorker worker;

    SensorInstanceManager(@NonNull Context context, @NonNull OrientationManager orientationManager) {
        this.context = context;
        this.orientationManager = orientationManager;
    }

    void start() {
        // The worker is assigned before listeners register, so the first callbacks already find a
        // non-null worker.
        worker = createWorker(context, orientationManager);
        worker.start();
        registerListeners();
    }

    void stop() {
        // Listeners go first so no new values reach a worker that is shutting down. Nulling worker
        // afterwards makes late callbacks only log.
        unregisterListeners();

        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // worker is still cleared below even if the join did not finish.
                Log.e("SensorInstanceManager", "Stopping the SensorWorker was interrupted.", e);
            }
            worker = null;
        }
    }

    /**
     * Called by {@link #start()}. Return an instance of {@link SensorWorker}
     */
    protected abstract SensorWorker createWorker(@NonNull Context context, @NonNull OrientationManager orientationManager);

    /**
     * Called by {@link #start()}. Here the actual sensors are hooked up.
     */
    protected abstract void registerListeners();

    /**
     * Called by {@link #stop()}. Here the actual sensors are unregistered.
     */
    protected abstract void unregisterListeners();

    public abstract static class SensorWorker extends Thread {

        private final Context context;
        private final OrientationManager orientationManager;

        /**
         * Package-private so subclasses write into it. It is a 4x4 matrix of 16 floats in
         * android.opengl.Matrix layout.
         */
        float[] rotationMatrix = new float[16];
        private float[] tempMatrix = new float[16];
        private float[] resultMatrix = new float[16];
        private float[] turnedMatrix = new float[16];
        /**
         * run() tests this flag, which interrupt() sets alongside the thread's own interrupt
         * status.
         */
        private volatile boolean wasInterrupted = false;

        SensorWorker(@NonNull Context context, @NonNull OrientationManager orientationManager) {
            super("SensorEventProcessor");
            this.context = context;
            this.orientationManager = orientationManager;
        }

        @Override
        public void interrupt() {
            super.interrupt();
            wasInterrupted = true;
        }

        @Override
        public void run() {
            // There is no sleep, so the loop polls continuously and recomputes from the latest
            // stored values each pass.
            while (!wasInterrupted) {
                if (!computeRotation()) {
                    continue; // don't do anything when no rotation has been computed
                }

                // Device rotation: the sensor matrix post-multiplied by a 90° turn about X.
                Matrix.setRotateM(tempMatrix, 0, 90f, 1f, 0f, 0f);
                Matrix.multiplyMM(resultMatrix, 0, rotationMatrix, 0, tempMatrix, 0);
                orientationManager.updateRotation(resultMatrix);

                // Camera rotation is built separately: a 180° turn about X pre-multiplied onto the
                // sensor matrix.
                Matrix.setRotateM(tempMatrix, 0, 180f, 1f, 0f, 0f);
                Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, rotationMatrix, 0);

                // Devices whose natural orientation is not landscape get an extra -90° turn about
                // Z.
                if (!CameraUtils.isLandscapeDevice(context)) {
                    Matrix.setRotateM(tempMatrix, 0, -90f, 0f, 0f, 1f);
                    Matrix.multiplyMM(turnedMatrix, 0, tempMatrix, 0, resultMatrix, 0);
                    System.arraycopy(turnedMatrix, 0, resultMatrix, 0, 16);
                }

                orientationManager.updateCameraRotation(resultMatrix);

                // The worker also ends after one update once GlobalTicker stops, and it is not
                // restarted here.
                if (!GlobalTicker.INSTANCE.isRunning()) {
                    break;
                }
            }
        }

        /**
         * Called repeatedly by the worker loop. One might use the received sensor data to create a rotation
         * matrix.
         * @return True if the rotation matrix was computed or false if not. Returning false skips the current
         * iteration.
         */
        abstract boolean computeRotation();
    }
}
