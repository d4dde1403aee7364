/*
 * Stamps each ContentData passing through with the owning RecordingSeriesSource's type, mutating
 * and returning the same object.
 */
package com.symerex.client.connect.core.datasources

class ContentTypeAssigner(@JvmField val owner: RecordingSeriesSource) : io.reactivex.rxjava3.functions.Function<ContentData, ContentData> {
    override fun apply(contentData: ContentData): ContentData {
        contentData.sourceType = owner.type
        return contentData
    }
}
