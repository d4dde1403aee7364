package com.symerex.client.connect.core.util

import platform.AppConfig

object SearchPageTitle {
    @JvmStatic
    fun toTitleCase(str: String): String {
        // Empty pieces from repeated spaces are dropped, so "a  b" becomes "A B".
        return str.split(" ").filter { it.isNotEmpty() }.joinToString(" ") { item ->
            item.let {
                if (it.isNotEmpty()) {
                    String().plus(AppConfig.toTitleCaseChar(it[0])) + it.substring(1)
                } else {
                    ""
                }
            }
        }.trim()
    }

    @JvmStatic
    fun firstPart(s: String): String {
        return s.split(",").first()
    }
}
