package com.symerex.client.connect.core.dependency

import ad.a_2
import com.symerex.client.connect.core.util.ClientConfig2

/**
 * Identical body to the other connector functions; both hosts are read on every call.
 */
internal object NoRetryRestConnectorFunction : () -> Any? {

    override fun invoke(): Any? {
        return a_2.S0(ClientConfig2.getHost(),ClientConfig2.getSecureHost())
    }
}
