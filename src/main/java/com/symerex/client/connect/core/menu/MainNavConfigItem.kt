package com.symerex.client.connect.core.menu

import com.google.gson.annotations.SerializedName

/**
 * MainNavConfigItem holds a menu item in the main navigation container. It has the display text key,
 * accessibility text key, automation id, deeplink and non-PCD deeplink of the item.
 */
data class MainNavConfigItem (
    @SerializedName("display_text_key")
    val displayTextKey: String = "",
    @SerializedName("accessibility_text_key")
    val accessibilityTextKey: String = "",
    @SerializedName("automation_menu_id")
    val automationId: String = "",
    val deeplink: String = "",
    @SerializedName("non_pcd_deeplink")
    val nonPCDDeeplink: String = ""
)
