package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.OperatorConfig

/**
 * Both hosts are read from OperatorConfig each time this function is invoked.
 */
internal object NoRetrySecureRestConnectorFunction : () -> Any? {

    override fun invoke(): Any? {
        return setOf(OperatorConfig.getHost(),OperatorConfig.getSecureHost())
    }

}
