package com.symerex.client.connect.core.log.event.payload.error;

/**
 * Classes of reported errors; the name is sent as the error code id.
 */
public enum ErrorClass {
    SYSTEM_ERROR
}
