package com.evvivo.common.services.sensors.internal;

import android.support.annotation.NonNull;

/**
 * Keeps no state of its own: each output array carries its signal's state, so one instance serves
 * several signals.
 */
final class LowPassFilter {

    /**
     * 25 gives 0.25: moving from out 0 toward in 4 yields 1, then 1.75.
     */
    private final float factor;

    /**
     * @param percentage how far each call moves an output value toward its input, 0 to 100
     */
    LowPassFilter(int percentage) {
        factor = percentage / 100f;
    }

    /**
     * The loop runs over out.length, so in must be at least as long as out.
     */
    void filter(@NonNull float[] in, @NonNull float[] out) {
        for (int i = 0; i < out.length; i++) {
            out[i] += (in[i] - out[i]) * factor;
        }
    }
}
