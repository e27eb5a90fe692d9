package com.evvivo.common;

/**
 * A service that the native engine creates, starts, stops and tears down by name through
 * ServiceManagerInternal.
 */
public interface PlatformService {

    /**
     * @param pointer the native engine's handle for this service
     * @return non-zero on success; it is handed back to the engine, 0 when the service can't run
     */
    long initialize(long pointer);

    /**
     * Called after initialize; false means the service is not running.
     */
    boolean start();

    void stop();

    boolean isRunning();

    void teardown();
}
