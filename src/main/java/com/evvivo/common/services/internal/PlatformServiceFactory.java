/*
 * Maps a service name to a new PlatformService for ServiceManagerInternal. Only "orientation"
 * yields one, an OrientationManager built on the Context held here; every other name yields null.
 */
package com.evvivo.common.services.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.PlatformService;
import com.evvivo.common.services.sensors.internal.OrientationManager;

/**
 * Creates the services that ServiceManagerInternal registers by name.
 */
public class PlatformServiceFactory implements ServiceManagerListener {

    @NonNull
    private final Context context;

    public PlatformServiceFactory(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public PlatformService createService(@NonNull String name) {
        if ("orientation".equals(name)) {
            return new OrientationManager(context);
        }
        // Names such as "camera" or "compass" land here, and ServiceManagerInternalTest asserts
        // that initService then returns 0 and registers nothing.
        return null;
    }
}
