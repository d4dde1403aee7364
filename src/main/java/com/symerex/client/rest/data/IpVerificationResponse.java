package com.symerex.client.rest.data;

/**
 * Whether the external IP of the profile changed.
 */
public class IpVerificationResponse {
    public boolean change;
}
