package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.ClientConfig2

/**
 * Same a_2.S0 call as the other connector functions.
 */
internal object RestConnectorFunction : () -> Any? {

    override fun invoke(): Any? {
        return setOf(ClientConfig2.getHost(),ClientConfig2.getSecureHost())
    }

}
