package com.symerex.client.connect.core.menu

import android.view.View
import com.google.gson.annotations.SerializedName

/**
 * MainNavDisplayItem holds a menu item to be displayed in the main navigation container. It has the
 * id, view id, display element, visibility, display text key, accessibility text key, automation id
 * and deeplink of the item.
 */
data class MainNavDisplayItem (
        var id: String = "",
        /**
         * This value is used to map each MainNavDisplayItem to an API view in the UI layer
         * and needs to be unique amongst all (visible) items
         */
        var viewId: Int = View.generateViewId(),
        @SerializedName("display_element")
        var displayElement: String = "",
        var visibility: String = "visible",
        var displayTextKey: String = "",
        var accessibilityTextKey: String = "",
        var automationId: String = "",
        var deeplink: String = ""
)
