// Stand-in for the Mono for Android runtime: activates the managed peer of a Java object. Only a
// registered managed type can be activated; no managed object is made here.
package mono.android;

import android.util.Log;

public final class TypeManager {

    private TypeManager() {
    }

    public static void Activate(String managedType, String signature, Object instance, Object[] args) {
        synchronized (Runtime.registered) {
            if (!Runtime.registered.contains(managedType)) {
                throw new IllegalStateException("Managed type " + managedType + " is not registered.");
            }
        }
        Log.i(Runtime.logTag, "Activated " + managedType + " for " + instance.getClass().getName());
    }
}
