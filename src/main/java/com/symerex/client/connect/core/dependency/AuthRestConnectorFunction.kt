package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.OperatorConfig

/**
 * Builds its value from both the plain and the secure host in OperatorConfig.
 */
internal object AuthRestConnectorFunction : () -> Any? {
    override fun invoke(): Any? {
        return setOf(OperatorConfig.getHost(),OperatorConfig.getSecureHost())
    }

}
