package com.evvivo.common.rendering.internal;

/**
 * The render loop's running state. The render loop starts and stops it; the sensor worker keeps
 * updating only while it runs.
 */
public enum GlobalTicker {
    INSTANCE;

    /**
     * Volatile, so a stop from the render loop reaches the sensor worker's thread without a lock.
     */
    private volatile boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
