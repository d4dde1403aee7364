package com.symerex.client.connect.core.log.event.payload;

/**
 * The platform a user signed in on. toString gives the payload field as JSON.
 */
public enum AuthPlatform {
    SYMEREX("symerex");

    private final String value;

    AuthPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "{\"auth_platform\":\"" + value + "\"}";
    }
}
