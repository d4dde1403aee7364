/*
 * Builds a set from OperatorConfig's host and secure host, read anew at every invoke.
 */
package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.OperatorConfig

internal object SecureRestConnectorFunction : () -> Any? {
    override fun invoke(): Any? {
        return setOf(OperatorConfig.getHost(),OperatorConfig.getSecureHost())
    }
}
