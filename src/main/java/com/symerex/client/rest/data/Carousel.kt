/*
 * Holds a named carousel of Content items with string metadata, read through Gson, where
 * cacheMaxAge stays null when the JSON omits it.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class Carousel(var name: String = "",
                    var totalCount: String = "",
                    var path: String = "",
                    var metadata: HashMap<String, String> = HashMap(),
                    @SerializedName("cache_max_age") var cacheMaxAge: Int? = null,
                    @SerializedName("content") var contentList: List<Content> = emptyList())
