/*
 * Tests OrientationManager against Robolectric's shadow sensors. It checks which sensor path
 * initialize picks and the device and camera matrices the worker produces, and that stop ends a
 * worker that never got a reading. It also checks that accuracy reports are passed on without
 * repeats and the LowPassFilter arithmetic. Each test adds its own sensors before startService,
 * and setUp starts GlobalTicker because the worker only updates while the ticker runs. Expected
 * matrices are built with android.opengl.Matrix and compared with a 1e-4 tolerance after a bounded
 * wait, since results come from the worker thread.
 */
package com.evvivo.common.services.sensors.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Surface;

import com.evvivo.common.rendering.internal.GlobalTicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationManagerTest {

    private ShadowSensorManager sensors;
    private final List<Integer> accuracies = new ArrayList<>();
    private OrientationManager service;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        // onAccuracyChanged is package-private, so this same-package subclass can record every
        // value that reaches the service and still keep the real behaviour.
        service = new OrientationManager(context) {
            @Override
            void onAccuracyChanged(int accuracy) {
                accuracies.add(accuracy);
                super.onAccuracyChanged(accuracy);
            }
        };
        GlobalTicker.INSTANCE.start();
    }

    @After
    public void tearDown() {
        // Stopping here ends sensor listening after each test, and GlobalTicker's shared state is
        // reset for the next one.
        service.stop();
        GlobalTicker.INSTANCE.stop();
    }

    @Test
    public void rotationVectorGivesDeviceAndCameraRotation() {
        Sensor sensor = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        startService();

        float[] vector = {0.1f, 0.2f, 0.3f, 0.927f};
        float[] matrix = new float[16];
        SensorManager.getRotationMatrixFromVector(matrix, vector);
        send(sensor, vector);
        // Expected device rotation is the sensor matrix times a 90° turn about X; the expected
        // camera rotation adds a 180° turn about X and then a -90° turn about Z, which a
        // landscape-natural device does not get.
        assertRotation(times(matrix, turn(90, 1, 0, 0)), times(turn(-90, 0, 0, 1), times(turn(180, 1, 0, 0), matrix)));

        // A device whose natural orientation is landscape (landscape at rotation 0) gets no turn
        // about Z.
        RuntimeEnvironment.setQualifiers("land");
        // With "land" qualifiers at rotation 0, CameraUtils.isLandscapeDevice returns true.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        vector = new float[] {-0.3f, 0.5f, 0.1f, 0.806f};
        SensorManager.getRotationMatrixFromVector(matrix, vector);
        send(sensor, vector);
        assertRotation(times(matrix, turn(90, 1, 0, 0)), times(turn(180, 1, 0, 0), matrix));
    }

    @Test
    public void accelerometerAndMagnetometerGiveRotationWithoutRotationVector() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        startService();

        // Lying flat, pointing north: the sensor rotation is the identity.
        send(accelerometer, new float[] {0f, 0f, 9.81f});
        send(magnetometer, new float[] {0f, 22f, -40f});
        // SensorManager.getRotationMatrix takes east as magnetic × gravity: (0,22,-40) ×
        // (0,0,9.81) points along +X, and gravity × east points along +Y. The rows are then X, Y
        // and Z, giving the identity.
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        assertRotation(times(identity, turn(90, 1, 0, 0)), times(turn(-90, 0, 0, 1), times(turn(180, 1, 0, 0), identity)));
    }

    @Test
    public void stopEndsAWorkerThatGotNoReading() throws InterruptedException {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        startService();
        Thread.sleep(500); // the worker's idle loop gets compiled meanwhile
        // Stop runs on its own thread so a worker that never ends shows up as a thread still alive
        // after the 5-second join, instead of hanging the test.
        Thread stopping = new Thread(service::stop);
        stopping.start();
        stopping.join(5000);
        boolean stopped = !stopping.isAlive();
        service.teardown(); // so that tearDown does not wait on a worker that never ends
        assertTrue(stopped);
    }

    @Test
    public void deviceWithoutOrientationSensorsHasNoService() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer without a magnetometer meets neither condition in initialize, so it
        // returns 0 and start fails because no sensor manager was chosen.
        assertEquals(0L, service.initialize(7L));
        assertFalse(service.start());
    }

    @Test
    public void accuracyChangesReachTheServiceOnce() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        startService();
        // The asserted list holds 2 and 3 once each: a repeat of the current accuracy does not
        // reach the service.
        reportAccuracies(2, 2, 3);
        assertEquals(Arrays.asList(2, 3), accuracies);
        assertEquals(3, service.getAccuracy());
    }

    @Test
    public void onlyMagnetometerAccuracyReachesTheService() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        startService();
        // Each value goes to every registered listener, yet the service must see a single 1, from
        // the magnetometer.
        reportAccuracies(1, 1);
        assertEquals(Arrays.asList(1), accuracies);
    }

    @Test
    public void lowPassFilterMovesEachValueAQuarterOfTheWay() {
        float[] out = {0f, 8f};
        // A factor of 0.25: first call 0 + (4 - 0) * 0.25 = 1 and 8 + (0 - 8) * 0.25 = 6; second
        // call 1 + 3 * 0.25 = 1.75 and 6 - 6 * 0.25 = 4.5.
        LowPassFilter filter = new LowPassFilter(25);
        filter.filter(new float[] {4f, 0f}, out);
        assertArrayEquals(new float[] {1f, 6f}, out, 1e-6f);
        filter.filter(new float[] {4f, 0f}, out);
        assertArrayEquals(new float[] {1.75f, 4.5f}, out, 1e-6f);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void startService() {
        assertEquals(7L, service.initialize(7L));
        assertTrue(service.start());
    }

    private void send(Sensor sensor, float[] values) {
        // Delivers the event only to listeners registered for that sensor.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /** Every registered listener reports each accuracy in turn, as the sensors would. */
    private void reportAccuracies(int... values) {
        for (int accuracy : values) {
            for (SensorEventListener listener : sensors.getListeners()) {
                listener.onAccuracyChanged(null, accuracy);
            }
        }
    }

    private static float[] turn(float angle, float x, float y, float z) {
        float[] turn = new float[16];
        // setRotateM takes the angle in degrees about the axis (x, y, z).
        Matrix.setRotateM(turn, 0, angle, x, y, z);
        return turn;
    }

    private static float[] times(float[] lhs, float[] rhs) {
        float[] result = new float[16];
        // Result is lhs × rhs in column-major layout, so times(a, b) applies b first to a column
        // vector.
        Matrix.multiplyMM(result, 0, lhs, 0, rhs, 0);
        return result;
    }

    /** Waits, bounded, for the worker to report both rotations, then compares them. */
    private void assertRotation(float[] rotation, float[] cameraRotation) {
        float[] actualRotation = new float[16];
        float[] actualCamera = new float[16];
        long deadline = System.currentTimeMillis() + 5000;
        // Busy-polls without sleeping until both matrices match or 5 seconds pass; the assertions
        // after it then report the last values read.
        do {
            service.getRotation(actualRotation);
            service.getCameraRotation(actualCamera);
        } while (!(close(rotation, actualRotation) && close(cameraRotation, actualCamera))
                && System.currentTimeMillis() < deadline);
        assertArrayEquals(rotation, actualRotation, 1e-4f);
        assertArrayEquals(cameraRotation, actualCamera, 1e-4f);
    }

    /**
     * Uses the same 1e-4 tolerance as the assertions, so leaving the loop early always means they
     * pass.
     */
    private static boolean close(float[] expected, float[] actual) {
        for (int i = 0; i < 16; i++) {
            if (Math.abs(expected[i] - actual[i]) > 1e-4f) {
                return false;
            }
        }
        return true;
    }
}
