package com.symerex.client.connect.core.dependency

import ad.a_2
import com.symerex.client.connect.core.util.ClientConfig2

/**
 * Same a_2.S0 call as the other connector functions.
 */
internal object RestConnectorFunction : () -> Any? {

    override fun invoke(): Any? {
        return a_2.S0(ClientConfig2.getHost(),ClientConfig2.getSecureHost())
    }

}
