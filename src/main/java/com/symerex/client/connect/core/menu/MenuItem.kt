package com.symerex.client.connect.core.menu

/**
 * MenuItem holds a single menu entry.
 *
 * @constructor Creates the menu item.
 * @property id The id of the menu item
 * @property display_element The display element of the menu item
 */
data class MenuItem (
    val id: String = "",
    val display_element: String = ""
)
