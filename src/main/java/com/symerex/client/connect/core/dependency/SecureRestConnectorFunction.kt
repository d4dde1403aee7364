package com.symerex.client.connect.core.dependency

import ad.a_2
import com.symerex.client.connect.core.util.ClientConfig2

/**
 * Passed by SharedServiceProvider into the secure connector it builds.
 */
internal object SecureRestConnectorFunction : () -> Any? {
    override fun invoke(): Any? {
        return a_2.S0(ClientConfig2.getHost(),ClientConfig2.getSecureHost())
    }
}
