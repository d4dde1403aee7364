package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.ClientConfig2

/**
 * Passed by SharedServiceProvider into the secure connector it builds.
 */
internal object SecureRestConnectorFunction : () -> Any? {
    override fun invoke(): Any? {
        return setOf(ClientConfig2.getHost(),ClientConfig2.getSecureHost())
    }
}
