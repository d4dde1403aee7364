/*
 * Lists the IDM plugin types together with the id strings used to pick them.
 */
package com.symerex.client.connect.mobile.idmplugins

/**
 * Defines the IDM plugin type
 */
enum class PluginId(val id:String) {
    EPB("epbstreamtv"), ARVIG("arvig"), CSPIRE("cspire"), MOBI("mobi");

    companion object {
        /**
         * Linear, case-insensitive match, so "EpbStreamTV" gives EPB; it returns null when no id
         * matches.
         */
        fun fromId(id: String): PluginId? {
            values().forEach {
                if (it.id.equals(id, ignoreCase = true)) {
                    return it
                }
            }
            return null
        }
    }
}
