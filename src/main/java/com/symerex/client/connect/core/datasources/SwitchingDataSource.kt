/*
 * Chooses between a recommendations source and another content source, with an optional one-time
 * fallback from the first to the second. The first fetchPage after construction or reset picks the
 * starting source from useFirst. When that is the first source, its errors are swallowed, and an
 * empty result defers to DeferredTask case 0, which switches activeSource and lastRequest to the
 * second source. Later fetchPage calls reload activeSource with lastRequest, and the paging
 * queries are forwarded to it.
 */
package com.symerex.client.connect.core.datasources

open class SwitchingDataSource(a: RecommendationsDataSource, b: ContentDataSource<*>, useFirstDS: Boolean) :
    ContentDataSource<Any?>(a.type, null) {

    /**
     * The request replayed by every non-initial fetchPage; it is set by the first fetch or by the
     * fallback switch.
     */
    var lastRequest: Any? = null
    val firstSource: ContentDataSource<Any?>
    val secondSource: ContentDataSource<Any?>
    val useFirst: Boolean
    /**
     * True until the first fetchPage after construction or reset.
     */
    var initial = true
    var activeSource: ContentDataSource<Any?>

    init {
        firstSource = a as ContentDataSource<Any?>
        secondSource = b as ContentDataSource<Any?>
        useFirst = useFirstDS
        activeSource = if (useFirst) {
            firstSource
        } else {
            secondSource
        }
    }

    /**
     * activeSource is not restored here; the next fetchPage reassigns it.
     */
    final override fun reset() {
        initial = true
        firstSource.reset()
        secondSource.reset()
    }

    final override fun fetchPage(request: Any?): io.reactivex.rxjava3.core.Observable<ContentData> {
        // Expects a FallbackCompositeRequest or null; a null request leaves both inner requests
        // null.
        val multiRequest = request as FallbackCompositeRequest?

        val originalRequest =
            if (multiRequest != null) multiRequest.originalRequest else null
        val fallbackRequest =
            if (multiRequest != null) multiRequest.fallbackRequest else null

        if (initial) {
            initial = false

            val maybeFirst = if (useFirst) {
                firstSource
            } else {
                secondSource
            }

            activeSource = maybeFirst
            lastRequest = if (useFirst) {
                originalRequest
            } else {
                fallbackRequest
            }

            // The first source falls back to the second one when it fails
            if (maybeFirst === firstSource) {
                val firstResults = maybeFirst.load(lastRequest)
                val fnn = DeferredTask(0, this, multiRequest)
                val fallback = io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(io.reactivex.rxjava3.functions.Supplier { fnn.get() as io.reactivex.rxjava3.core.ObservableSource<ContentData> })
                // Errors from the first source become an empty stream, so both an error and an
                // empty result trigger the deferred switch to the second source.
                return io.reactivex.rxjava3.internal.operators.observable.ObservableSwitchIfEmpty(firstResults.onErrorResumeNext { io.reactivex.rxjava3.core.Observable.empty() }, fallback)
            }
        }
        // After the first call the request argument is ignored, and the stored lastRequest is
        // reused.
        return activeSource.load(lastRequest)
    }

    final override fun getDefaultRequest(): Any? {
        // Both sources' defaults are bundled, so either one can be used by fetchPage.
        return FallbackCompositeRequest(firstSource.getDefaultRequest(), secondSource.getDefaultRequest())
    }

    final override fun isMoreAvailable(): Boolean {
        return activeSource.isMoreAvailable()
    }

    final override fun isPageable(): Boolean {
        return activeSource.isPageable()
    }

    /**
     * The page size goes to both sources, so a switch keeps the same size.
     */
    final override fun setPageSize(pageSize: Int) {
        firstSource.pageSize = pageSize
        secondSource.pageSize = pageSize
    }
}
