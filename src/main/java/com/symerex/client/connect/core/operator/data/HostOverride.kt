/*
 * Wraps one host, valid only when it is non-empty.
 */
package com.symerex.client.connect.core.operator.data

data class HostOverride(
    val host: String
) {
    val isValid: Boolean get() = !host.isNullOrEmpty()
}
