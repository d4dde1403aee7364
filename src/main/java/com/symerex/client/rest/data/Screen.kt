/*
 * Holds a named screen with a nullable carousel list and a page cursor.
 */
package com.symerex.client.rest.data

data class Screen(
    var name: String = "",
    var carousels: List<Carousel>?,
    var pageCursor: String = ""
)
