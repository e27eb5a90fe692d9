/*
 * Checks ServiceManagerInternal's lifecycle for the "orientation" service and for names the
 * factory does not know, calling the private methods by reflection with the signatures the engine
 * uses. Each test gets a fresh registry over an application whose SensorManager has a rotation
 * vector sensor, so OrientationManager.initialize succeeds. Assertions cover the value returned by
 * init, refusal of a second start, stop, teardown that also stops and removes, and calls on
 * unknown names that leave a running service untouched.
 */
package com.evvivo.common.services.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evvivo.common.services.sensors.internal.OrientationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Method;

/**
 * Calls the registry's private methods by reflection, as the native engine calls them through JNI.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerInternalTest {

    private ServiceManagerInternal registry;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor OrientationManager.initialize would return 0 and the orientation
        // lifecycle below could not start.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        registry = new ServiceManagerInternal(new PlatformServiceFactory(context));
    }

    @Test
    public void orientationServiceGoesThroughItsLifecycle() throws Exception {
        // initService returns the value that the service's initialize handed back, which on
        // success is the handle itself, 42.
        assertEquals(42L, call("initService", "orientation", 42L));
        OrientationManager service = registry.getService("orientation");
        assertNotNull(service);

        assertEquals(true, call("startService", "orientation"));
        // A second start while running returns false.
        assertEquals(false, call("startService", "orientation"));
        call("stopService", "orientation");
        assertFalse(service.isRunning());

        // Teardown stops a running service before it lets it go.
        assertEquals(true, call("startService", "orientation"));
        // Teardown must both stop the service and drop it: afterwards isRunning is false,
        // getService returns null and startService fails.
        call("teardownService", "orientation");
        assertFalse(service.isRunning());
        assertNull(registry.getService("orientation"));
        assertEquals(false, call("startService", "orientation"));
    }

    @Test
    public void namesWithNoServiceChangeNothing() throws Exception {
        // The factory returns null for "camera", so init yields 0 and nothing is registered under
        // that name.
        assertEquals(0L, call("initService", "camera", 42L));
        assertNull(registry.getService("camera"));

        call("initService", "orientation", 42L);
        assertEquals(true, call("startService", "orientation"));
        // Start, stop and teardown on an unknown name must not reach the registered orientation
        // service, which is checked to still be running.
        assertEquals(false, call("startService", "camera"));
        call("stopService", "camera");
        call("teardownService", "camera");
        OrientationManager service = registry.getService("orientation");
        assertTrue(service.isRunning());
        // Teardown also stops the service, so no sensor listener stays running after the test.
        call("teardownService", "orientation");
    }

    private Object call(String name, Object... args) throws Exception {
        // One argument selects (String), two select (String, long), matching the private methods'
        // signatures.
        Class<?>[] types = args.length == 1 ? new Class<?>[] {String.class} : new Class<?>[] {String.class, long.class};
        Method method = ServiceManagerInternal.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(registry, args);
    }
}
