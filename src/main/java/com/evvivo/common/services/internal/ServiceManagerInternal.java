/*
 * Keeps a name-keyed registry of PlatformService instances and drives each one through create,
 * start, stop and teardown. initService asks the listener to build the service, stores it under
 * its name and returns whatever the service's initialize gives back for the pointer. startService,
 * stopService and teardownService look the service up by that same name, so they only act after a
 * successful initService. teardownService stops a running service first and then drops it from the
 * map, so the name can be initialized again.
 */
package com.evvivo.common.services.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.PlatformService;
import com.evvivo.common.annotations.internal.Keep;
import com.evvivo.common.debug.internal.DebugLog;

import java.util.HashMap;
import java.util.Map;

@Keep
public class ServiceManagerInternal {

    private static final String logTag = ServiceManagerInternal.class.getSimpleName();

    @NonNull
    private final Map<String, PlatformService> services = new HashMap<>();

    @NonNull
    private final ServiceManagerListener listener;

    public ServiceManagerInternal(@NonNull ServiceManagerListener listener) {
        this.listener = listener;
    }

    @Nullable
    public <T extends PlatformService> T getService(@NonNull String name) {
        // The cast is unchecked, so asking for the wrong T fails with a ClassCastException where
        // the caller uses the result, not here; an unknown name yields null.
        return (T) services.get(name);
    }

    @Keep
    private long initService(@NonNull String name, long pointer) {
        final PlatformService service = listener.createService(name);

        if (service == null) {
            DebugLog.error(logTag, "initService: Service with name " + name + " could not be initialized.");
            // Zero is the failure result, and nothing is stored for the name, so later start or
            // stop calls for it log "not registered".
            return 0;
        } else {
            // A second initService with the same name replaces the stored service in the map.
            services.put(name, service);
            return service.initialize(pointer);
        }
    }

    @Keep
    private boolean startService(@NonNull String name) {
        final PlatformService service = services.get(name);
        if (service == null) {
            DebugLog.error(logTag, "startService: Service with name " + name + " is not registered.");
            return false;
        } else if (service.isRunning()) {
            DebugLog.warning(logTag, "startService: Service with name " + name + " is already started.");
            return false;
        } else {
            if (!service.start()) {
                DebugLog.error(logTag, "startService: Service with name " + name + " could not be started.");
                return false;
            } else {
                return true;
            }
        }
    }

    @Keep
    private void stopService(@NonNull String name) {
        final PlatformService service = services.get(name);
        if(service == null) {
            DebugLog.error(logTag, "stopService: Service with name " + name + " is not registered.");
        } else if(!service.isRunning()) {
            DebugLog.warning(logTag, "stopService: Service with name " + name + " is not started.");
        } else {
            service.stop();
        }
    }

    @Keep
    private void teardownService(@NonNull String name) {
        final PlatformService service = services.get(name);
        if(service == null) {
            DebugLog.error(logTag, "teardownService: Service with name " + name + " is not registered.");
        } else {
            // Stopping first means teardown never runs on a service that is still running.
            if (service.isRunning()) {
                DebugLog.info(logTag, "teardownService: Service with name " + name + " will be stopped before teardown.");
                service.stop();
            }

            service.teardown();
            services.remove(name);
        }
    }
}
