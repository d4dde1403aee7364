package com.symerex.client.connect.core.log.event.payload;

/**
 * The service that authenticated the user. toString gives the payload field as JSON.
 */
public enum AuthService {
    SYMEREX_AUTH("symerex_auth");

    private final String value;

    AuthService(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "{\"auth_service\":\"" + value + "\"}";
    }
}
