package com.symerex.client.connect.tv.hpt.util

/** Callbacks of the HPT (home page takeover) ad carousel. */
class HptCallbacks {
    /** Marker for the menu's HPT listener; its users call no members on it. */
    interface Listener
}
