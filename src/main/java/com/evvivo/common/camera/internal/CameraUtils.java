package com.evvivo.common.camera.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.WindowManager;

public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * @return true when the device's natural orientation is landscape: it is landscape at rotation
     * 0 or 180, or portrait at rotation 90 or 270
     */
    public static boolean isLandscapeDevice(@NonNull Context context) {
        // getRotation is relative to the natural orientation, while the configuration below
        // reports the current one.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = context.getResources().getConfiguration().orientation;
        // At 90 or 270 width and height swap, so a portrait configuration there means a landscape
        // device.
        boolean upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        return upright ? orientation == Configuration.ORIENTATION_LANDSCAPE
                : orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
