package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.PlatformService;
import com.evvivo.common.debug.internal.DebugLog;

/**
 * The "orientation" service: the device rotation and the camera rotation, as 4x4 matrices in
 * android.opengl.Matrix layout, from the rotation vector sensor or else from the accelerometer and
 * magnetometer. The sensor callbacks and the worker thread write them; the engine reads them.
 */
public class OrientationManager implements PlatformService {

    private static final String logTag = "OrientationManager";

    final int samplingPeriod = SensorManager.SENSOR_DELAY_GAME;

    @NonNull
    private final Context context;

    @Nullable
    private SensorInstanceManager sensorInstanceManager;

    private volatile boolean running = false;

    /**
     * Latest accuracy that a sensor reported, -1 before the first report.
     */
    private volatile int accuracy = -1;

    /**
     * Each array is its own lock, so writing one never waits on reading the other. Element 15
     * stays 0 until the first update.
     */
    private final float[] rotation = new float[16];
    private final float[] cameraRotation = new float[16];

    public OrientationManager(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public long initialize(long pointer) {
        // The rotation vector sensor wins when present; the fallback needs both accelerometer and
        // magnetometer, and an accelerometer alone gives 0.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            sensorInstanceManager = new RotationVectorManager(context, this);
        } else if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            sensorInstanceManager = new CompassAccelerometerManager(context, this);
        } else {
            DebugLog.error(logTag, "initialize: The device has neither a rotation vector sensor nor an accelerometer and a magnetometer.");
            return 0;
        }
        // Success hands the engine's pointer back unchanged, so a pointer of 0 reads as failure
        // either way.
        return pointer;
    }

    @Override
    public boolean start() {
        // Null before a successful initialize and after teardown; start then fails and leaves
        // running false.
        if (sensorInstanceManager == null) {
            return false;
        }
        sensorInstanceManager.start();
        running = true;
        return true;
    }

    @Override
    public void stop() {
        if (sensorInstanceManager != null) {
            sensorInstanceManager.stop();
        }
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void teardown() {
        // Does not stop the sensor manager; afterwards start returns false and stop only clears
        // the flag.
        sensorInstanceManager = null;
    }

    /**
     * Called only when the accuracy changes: OrientationManagerTest sees 2, 2, 3 arrive as 2, 3.
     */
    void onAccuracyChanged(int accuracy) {
        this.accuracy = accuracy;
    }

    void updateRotation(@NonNull float[] rotation) {
        synchronized (this.rotation) {
            System.arraycopy(rotation, 0, this.rotation, 0, 16);
        }
    }

    void updateCameraRotation(@NonNull float[] cameraRotation) {
        synchronized (this.cameraRotation) {
            System.arraycopy(cameraRotation, 0, this.cameraRotation, 0, 16);
        }
    }

    public int getAccuracy() {
        return accuracy;
    }

    /**
     * @param out receives a copy of the latest device rotation, all zeros before the first
     */
    public void getRotation(@NonNull float[] out) {
        synchronized (rotation) {
            // Copying under the lock keeps a reader from seeing half of one update and half of the
            // next.
            System.arraycopy(rotation, 0, out, 0, 16);
        }
    }

    /**
     * @param out receives a copy of the latest camera rotation, all zeros before the first
     */
    public void getCameraRotation(@NonNull float[] out) {
        synchronized (cameraRotation) {
            System.arraycopy(cameraRotation, 0, out, 0, 16);
        }
    }
}
