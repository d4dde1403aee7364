package com.symerex.client.connect.core.menu

import com.google.gson.annotations.SerializedName

/**
 * MainNavListItem holds a menu item listed in the main navigation container. It has the id, the
 * display element and whether the item is always included.
 */
data class MainNavListItem (
        val id: String = "",
        @SerializedName("display_element")
        val displayElement: String = "",
        @SerializedName("always_include")
        val alwaysInclude: String = "true"
)
