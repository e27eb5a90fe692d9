/*
 * Runs the orientation service end to end under Robolectric. It launches the activity and
 * fragment, then registers either a rotation vector sensor or an accelerometer and magnetometer
 * pair, chosen from system properties. It drives ServiceManagerInternal's private lifecycle
 * methods by reflection and feeds one reading per sensor. It then polls the service until the
 * worker has written a camera rotation, and prints both matrices and the accuracy. GlobalTicker
 * has to run before the readings arrive, because the worker only updates while it runs.
 */
package com.evvivo.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evvivo.common.rendering.internal.GlobalTicker;
import com.evvivo.common.services.internal.PlatformServiceFactory;
import com.evvivo.common.services.internal.ServiceManagerInternal;
import com.evvivo.common.services.sensors.internal.OrientationManager;

import md50caff6f59c33f86a7bdce8ce9146ffa6.ContactFragment;
import md53ccfbaef64aa731b453dfec31f5b6d7c.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: plays Android, the device's sensors and the native engine around the real classes.
 * Run with mvn -q test -Dtest=HostExample [-Drotation=x,y,z[,w] | -Daccelerometer=x,y,z
 * -Dmagnetometer=x,y,z] [-Daccuracy=N]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void start() throws Exception {
        // Android launches the activity and attaches the fragment.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).get();
        new ContactFragment();

        // The device: its sensors and their readings.
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Map<Sensor, float[]> readings = new LinkedHashMap<>();
        String rotation = System.getProperty("rotation");
        String accelerometer = System.getProperty("accelerometer");
        String magnetometer = System.getProperty("magnetometer");
        // The compass pair is used only when no -Drotation is given and both other properties are
        // set; otherwise, for example with -Daccelerometer alone, only a rotation vector sensor
        // exists, so OrientationManager.initialize takes that branch.
        if (rotation == null && accelerometer != null && magnetometer != null) {
            readings.put(addSensor(sensors, Sensor.TYPE_ACCELEROMETER), parse(accelerometer));
            readings.put(addSensor(sensors, Sensor.TYPE_MAGNETIC_FIELD), parse(magnetometer));
        } else {
            // Without -Drotation this default four-value reading is parsed, so a bare run still
            // exercises the rotation vector path.
            readings.put(addSensor(sensors, Sensor.TYPE_ROTATION_VECTOR), parse(rotation == null ? "0.1,0.2,0.3,0.927" : rotation));
        }

        // The native engine: starts its render loop, then the service through JNI.
        GlobalTicker.INSTANCE.start();
        // The factory is the registry's only source of services, so "orientation" resolves to an
        // OrientationManager on this application context.
        ServiceManagerInternal serviceManager = new ServiceManagerInternal(new PlatformServiceFactory(context));
        // OrientationManager.initialize hands back the handle it was given when it finds usable
        // sensors and 0 otherwise, so this prints 4096 on success.
        System.out.println("initService(orientation) = " + call(serviceManager, "initService", "orientation", 0x1000L));
        System.out.println("startService(orientation) = " + call(serviceManager, "startService", "orientation"));

        // LinkedHashMap keeps insertion order, so the accelerometer reading is sent before the
        // magnetometer reading; each goes only to the listeners registered for its sensor, which
        // exist only after startService.
        for (Map.Entry<Sensor, float[]> reading : readings.entrySet()) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(reading.getKey(), reading.getValue()).build(), reading.getKey());
        }
        // Defaults to 3 when -Daccuracy is absent; every listener gets it with a null sensor, as
        // OrientationManagerTest does.
        int accuracy = Integer.getInteger("accuracy", 3);
        for (SensorEventListener listener : sensors.getListeners()) {
            listener.onAccuracyChanged(null, accuracy);
        }

        // A frame of the render loop reads the service once the worker has updated it.
        OrientationManager orientation = serviceManager.getService("orientation");
        // Both arrays start as all zeros, which getRotation and getCameraRotation also return
        // before the first update.
        float[] deviceRotation = new float[16];
        float[] cameraRotation = new float[16];
        long deadline = System.currentTimeMillis() + 5000;
        // Element 15 of a 4x4 rotation matrix is 1, so a nonzero value there shows that the worker
        // has written the camera rotation at least once; the 5-second deadline bounds the wait if
        // it never does.
        while (cameraRotation[15] == 0f && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            orientation.getCameraRotation(cameraRotation);
        }
        // Read after the loop, so it reflects at least the update that ended the wait.
        orientation.getRotation(deviceRotation);
        print("Device rotation", deviceRotation);
        print("Camera rotation", cameraRotation);
        System.out.println("Accuracy: " + orientation.getAccuracy());

        // ServiceManagerInternalTest asserts that teardown alone would also stop a running
        // service; the explicit stop mirrors the engine's call order.
        call(serviceManager, "stopService", "orientation");
        call(serviceManager, "teardownService", "orientation");
        // GlobalTicker is a process-wide singleton, so it is stopped here rather than left running
        // for later code.
        GlobalTicker.INSTANCE.stop();
        // The factory makes nothing for "compass", so this prints the result of initService for an
        // unknown name, 0 per ServiceManagerInternalTest.
        System.out.println("initService(compass) = " + call(serviceManager, "initService", "compass", 0x2000L));
    }

    /**
     * Adding the sensor to the shadow SensorManager makes getDefaultSensor return it, which is
     * what OrientationManager.initialize checks.
     */
    private static Sensor addSensor(ShadowSensorManager sensors, int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Splits on commas and trims each part, so "1, 2,3" gives {1, 2, 3}; an empty or non-numeric
     * part makes Float.parseFloat throw NumberFormatException.
     */
    private static float[] parse(String values) {
        String[] parts = values.split(",");
        float[] result = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Float.parseFloat(parts[i].trim());
        }
        return result;
    }

    /** Calls one of the private methods that the engine reaches through JNI. */
    private static Object call(ServiceManagerInternal serviceManager, String name, Object... args) throws Exception {
        // The argument count picks the signature: one argument means (String), two mean (String,
        // long); Method.invoke unboxes the Long handle for the long parameter.
        Class<?>[] types = args.length == 1 ? new Class<?>[] {String.class} : new Class<?>[] {String.class, long.class};
        Method method = ServiceManagerInternal.class.getDeclaredMethod(name, types);
        // The lifecycle methods are private, so reflection must lift access checks before
        // invoking.
        method.setAccessible(true);
        return method.invoke(serviceManager, args);
    }

    /** Prints a 4x4 android.opengl.Matrix (column-major) row by row. */
    private static void print(String title, float[] matrix) {
        System.out.println(title + ":");
        for (int row = 0; row < 4; row++) {
            // In column-major layout, row r column c sits at index 4c + r, so row 1 prints
            // elements 1, 5, 9 and 13.
            System.out.printf("%9.4f %9.4f %9.4f %9.4f%n", matrix[row], matrix[4 + row], matrix[8 + row], matrix[12 + row]);
        }
    }
}
