/*
 * Stamps each content item that passes through with its owning recording source's type and returns
 * the same item.
 */
package com.symerex.client.connect.core.datasources

class ContentDataTagger<T, R>(val owner: BaseRecordingDataSource) : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(t: Any): Any {
        val contentData = t as ContentData
        contentData.sourceType = owner.type
        return contentData
    }
}
