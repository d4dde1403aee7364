/*
 * Wraps another PagedCursor and keeps only the elements that accept() approves. It pulls source
 * pages until at least limit elements pass or the source runs out, so one page can exceed limit.
 */
package app.paging

abstract class FilteredCursor<T>(
    val cursor: PagedCursor<T>,
    val limit: Int
) : PagedCursor<T> {
    override fun hasMore(): Boolean {
        return cursor.hasMore()
    }

    override fun next(): List<T> {
        val filtered = mutableListOf<T>()
        while (filtered.size < limit && hasMore()) {
            val more = cursor.next()
            filtered.addAll(
                more.filter { accept(it) }
            )
        }

        return filtered
    }

    abstract fun accept(element: T): Boolean
}
