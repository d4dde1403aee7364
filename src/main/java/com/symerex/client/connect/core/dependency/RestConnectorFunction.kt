/*
 * Reads both OperatorConfig hosts on each call into a set; identical hosts leave a single entry.
 */
package com.symerex.client.connect.core.dependency

import com.symerex.client.connect.core.util.OperatorConfig

internal object RestConnectorFunction : () -> Any? {

    override fun invoke(): Any? {
        return setOf(OperatorConfig.getHost(),OperatorConfig.getSecureHost())
    }

}
