/*
 * Builds the sign-out log event and attaches two payloads: an event payload built at once, which
 * includes the user info block, and a Reta payload supplied by a lambda.
 */
package com.symerex.client.connect.core.log.event.auth;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;

/**
 * Sent when the user signs out, with the platform and service they were signed in with.
 */
public class AuthSignOutEvent extends LogEvent {
    public AuthSignOutEvent(AuthPlatform authPlatform, AuthService authService) {
        super(RetaEventEnum.SIGNED_OUT.eventName);
        setPayload(new EventPayload.Builder(RetaEventEnum.SIGNED_OUT.eventName).userInfo().authPlatform(authPlatform).authService(authService).build());
        // Unlike the payload above, this builder is given the event enum itself rather than its
        // name, and it gets no userInfo call, so no user fields are added.
        setRetaPayload(() -> new EventPayload.Builder(RetaEventEnum.SIGNED_OUT).authPlatform(authPlatform).authService(authService).buildRetaPayload());
    }
}
