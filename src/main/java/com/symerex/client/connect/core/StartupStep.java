package com.symerex.client.connect.core;

/**
 * A step that runs once the app startup sequence has completed.
 */
public interface StartupStep {
    void proceed();
}
