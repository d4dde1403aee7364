package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Keys an item by its content id, so a distinct stream keeps one item per content.
 */
object ContentIdExtractor : io.reactivex.rxjava3.functions.Function<Any, String> {
    override fun apply(item: Any): String = (item as ContentData).contentId
}
