/*
 * Pages through results: next() returns a batch while hasMore() says another remains.
 */
package app.paging

interface PagedCursor<T> {
    fun hasMore(): Boolean
    fun next(): List<T>
}
