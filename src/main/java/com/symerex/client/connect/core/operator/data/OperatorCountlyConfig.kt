/*
 * Mutable key and host URL; valid only when StringUtils.hasText accepts both.
 */
package com.symerex.client.connect.core.operator.data

import com.symerex.client.util.StringUtils

class OperatorCountlyConfig {
    var app_key = ""

    var host_url = ""
    fun isValid(): Boolean {
        return StringUtils.hasText(app_key) && StringUtils.hasText(host_url)
    }
}
