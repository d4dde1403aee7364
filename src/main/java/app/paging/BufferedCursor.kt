package app.paging

/**
 * Regroups a filtered source's variable-size batches into pages of at most pageSize, carrying any
 * excess over to the next call.
 */
class BufferedCursor<T>(
    source: FilteredCursor<T>,
    val pageSize: Int
) : PagedCursor<T> {
    val source: PagedCursor<T> = source

    override fun hasMore(): Boolean {
        // Leftover items from an overflowing page count as more even when the source is drained.
        return buffer.isNotEmpty() || source.hasMore()
    }

    override fun next(): List<T> {
        val buffer = buffer
        // Pulls whole batches until a page is full, so the buffer can end up larger than pageSize.
        while (buffer.size < pageSize && source.hasMore()) {
            buffer.addAll(source.next())
        }
        // Check for an "overflow" condition, where we have pulled more
        // results from the source than fit in a page.
        if (buffer.size > pageSize) {
            // Save anything past the end of the page to the new buffer
            this.buffer = buffer.subList(pageSize, buffer.size)
            // Return only the first page of results.
            return buffer.take(pageSize)
        }
        // Swap out the buffer for a new one for the next request
        this.buffer = mutableListOf()
        // Can be shorter than pageSize, or empty, once the source runs out.
        return buffer
    }

    private var buffer = mutableListOf<T>()
}
