/*
 * Host, carrier, product and version default to empty, so an instance stays invalid until all four
 * are non-empty.
 */
package com.symerex.client.connect.core.operator.data

data class OperatorHostConfig(
    var host: String = "",
    var carrier: String = "",
    var product: String = "",
    var version: String = ""
) {
    val isValid: Boolean
        get() = !host.isNullOrEmpty() && !carrier.isNullOrEmpty() && !product.isNullOrEmpty() && !version.isNullOrEmpty()
}
