/*
 * Forwards error, warning and info messages to android.util.Log at the matching level under the
 * caller's tag; the private constructor keeps the class from being instantiated.
 */
package com.evvivo.common.debug.internal;

import android.support.annotation.NonNull;
import android.util.Log;

public final class DebugLog {

    private DebugLog() {
    }

    public static void error(@NonNull String tag, @NonNull String message) {
        Log.e(tag, message);
    }

    public static void warning(@NonNull String tag, @NonNull String message) {
        Log.w(tag, message);
    }

    public static void info(@NonNull String tag, @NonNull String message) {
        Log.i(tag, message);
    }
}
