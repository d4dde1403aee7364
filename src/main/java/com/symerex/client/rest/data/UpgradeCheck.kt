package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

/**
 * Whether the app must or may be upgraded: the action, the store URL and the message to show.
 */
open class UpgradeCheck {
    @SerializedName("action")
    private val actionValue: String? = null

    open val action: String
        get() = actionValue ?: ""

    @JvmField
    var url: String? = null

    @JvmField
    var message: String? = null
}
