package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData

/**
 * A comparator sorting content items by channel id.
 *
 */
class ContentDataSortComparator : Comparator<ContentData> {

    /**
     * Orders by channelId, using compareValues, which puts null ids before non-null ones.
     */
    override fun compare(itemA: ContentData, itemB: ContentData): Int {
        return compareValues(itemA.channelId,itemB.channelId)
    }
}
