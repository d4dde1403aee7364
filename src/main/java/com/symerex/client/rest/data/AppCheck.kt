/*
 * Upgrade check that reports its app_check string as the action.
 */
package com.symerex.client.rest.data

data class AppCheck(
        var app_check: String = ""
) : UpgradeCheck() {
    override val action: String
        get() = app_check
}
