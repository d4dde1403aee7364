/*
 * Holds a mutable name/value pair whose parts default to empty strings.
 */
package com.symerex.client.rest.settings

data class ProfileSetting(
    var name: String = "",
    var value: String = ""
)
