/*
 * Returns OperatorConfig's host and secure host as a set, read fresh on each invocation.
 */
package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.OperatorConfig

internal object NoRetryRestConnectorFunction : () -> Any? {

    override fun invoke(): Any? {
        return setOf(OperatorConfig.getHost(),OperatorConfig.getSecureHost())
    }
}
