/*
 * Formats search page titles. toTitleCase capitalizes the first letter of each word and collapses
 * repeated spaces, so "a  b" becomes "A B". firstPart returns the text before the first comma, or
 * the whole string if there is none.
 */
package com.symerex.client.connect.core.util


object SearchPageTitle {
    @JvmStatic
    fun toTitleCase(str: String): String {
        return str.split(" ").filter { it.isNotEmpty() }.joinToString(" ") { item ->
            item.let {
                if (it.isNotEmpty()) {
                    String().plus(it[0].titlecaseChar()) + it.substring(1)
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
