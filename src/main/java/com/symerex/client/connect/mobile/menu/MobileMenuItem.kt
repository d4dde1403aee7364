package com.symerex.client.connect.mobile.menu

/**
 * toString keeps the name MenuItem rather than MobileMenuItem.
 */
data class MobileMenuItem(val id: Int, val titleId: Int, val iconId: Int) {
    override fun toString(): String = "MenuItem(id=$id, titleId=$titleId, iconId=$iconId)"
}
