// Stand-in for the Mono for Android runtime: registers a Java peer's native method table. The real
// runtime binds each n_ method to the managed app; a JVM can only check that the peer declares it.
package mono.android;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public final class Runtime {

    static final String logTag = "monodroid";

    /** Managed type names that a Java peer has registered. */
    static final Set<String> registered = new HashSet<>();

    private Runtime() {
    }

    /**
     * @param methods lines of "name:JNI signature:handler", sometimes with ":invoker" after
     * @throws NoSuchMethodError when the class declares no native method of a line's name
     */
    public static void register(String managedType, Class<?> javaType, String methods) {
        int count = 0;
        for (String line : methods.split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            String name = line.substring(0, line.indexOf(':'));
            if (!declaresNative(javaType, name)) {
                throw new NoSuchMethodError(javaType.getName() + "." + name);
            }
            count++;
        }
        synchronized (registered) {
            registered.add(managedType);
        }
        Log.i(logTag, "Registered " + managedType + " (" + count + " methods)");
    }

    private static boolean declaresNative(Class<?> javaType, String name) {
        for (Method method : javaType.getDeclaredMethods()) {
            if (method.getName().equals(name) && Modifier.isNative(method.getModifiers())) {
                return true;
            }
        }
        return false;
    }
}
