package com.evvivo.common.services.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.PlatformService;

/**
 * A null result registers nothing: initService then returns 0, and later calls on that name change
 * nothing.
 */
public interface ServiceManagerListener {

    /**
     * @return the service of that name, or null when there is none
     */
    @Nullable
    PlatformService createService(@NonNull String name);
}
