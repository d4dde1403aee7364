package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.ClientConfig2

/**
 * Identical body to the other connector functions; both hosts are read on every call.
 */
internal object NoRetryRestConnectorFunction : () -> Any? {

    override fun invoke(): Any? {
        return setOf(ClientConfig2.getHost(),ClientConfig2.getSecureHost())
    }
}
