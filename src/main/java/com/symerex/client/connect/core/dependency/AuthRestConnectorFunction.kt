package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.ClientConfig2

/**
 * Builds its value from both the plain and the secure host in ClientConfig2.
 */
internal object AuthRestConnectorFunction : () -> Any? {
    override fun invoke(): Any? {
        return setOf(ClientConfig2.getHost(),ClientConfig2.getSecureHost())
    }

}
