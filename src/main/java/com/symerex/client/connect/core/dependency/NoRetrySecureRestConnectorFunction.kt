package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.ClientConfig2

/**
 * Both hosts are read from ClientConfig2 each time this function is invoked.
 */
internal object NoRetrySecureRestConnectorFunction : () -> Any? {

    override fun invoke(): Any? {
        return setOf(ClientConfig2.getHost(),ClientConfig2.getSecureHost())
    }

}
