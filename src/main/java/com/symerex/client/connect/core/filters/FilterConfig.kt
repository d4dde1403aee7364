/*
 * Mutable holder of rating and genre filter strings, both empty by default.
 */
package com.symerex.client.connect.core.filters

data class FilterConfig(
    var ratings: String = "",
    var genres: String = ""
)
