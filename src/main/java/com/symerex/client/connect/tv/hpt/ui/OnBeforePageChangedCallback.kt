package com.symerex.client.connect.tv.hpt.ui

/** Told by the HPT pager just before it moves to another ad and right after it has moved. */
interface OnBeforePageChangedCallback {
    fun onBeforePageChanged()
    fun onPageChanged()
}
