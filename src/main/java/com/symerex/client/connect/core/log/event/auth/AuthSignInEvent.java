/*
 * Records a sign-in. It writes whether the user started it onto the shared EventHub, then builds
 * both payloads from the given platform and service.
 */
package com.symerex.client.connect.core.log.event.auth;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;

public class AuthSignInEvent extends LogEvent {
    public AuthSignInEvent(AuthPlatform authPlatform, AuthService authService, boolean userInitiatedAuth) {
        super("Signed In");
        // Becomes "Yes" or "No" on the EventHub singleton rather than on this event, and is set
        // before the payloads are built.
        EventHub.getInstance().eventContext.userInfo.UserInitiatedAuth = userInitiatedAuth ? "Yes" : "No";
        setPayload(authPlatform, authService);
    }

    private void setPayload(AuthPlatform authPlatform, AuthService authService) {
        setPayload(new EventPayload.Builder("Signed In").userInfo().authPlatform(authPlatform).authService(authService).build());
        // Uses a lambda instead of a static reference because it must capture this call's platform
        // and service; user info is omitted.
        setRetaPayload(() -> new EventPayload.Builder(RetaEventEnum.SIGNED_IN).authPlatform(authPlatform).authService(authService).buildRetaPayload());
    }
}
