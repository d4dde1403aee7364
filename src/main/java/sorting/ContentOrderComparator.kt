package sorting

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Orders content by its sortOrder, lowest first; a null sortOrder sorts before any value.
 */
class ContentOrderComparator : Comparator<ContentData> {
    override fun compare(first: ContentData, second: ContentData): Int = compareValues(first.sortOrder, second.sortOrder)
}
