package paging

import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SearchHitDetails
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/** Turns one page of search results into its hits; kinds 0 (catchup) and 2 (live EPG): a single fixed page, so the source has no next page. */
class PageResultFunction(private val target: Any, private val kind: Int) : Function<SearchDetailsResponse, Observable<SearchHitDetails>> {
    override fun apply(response: SearchDetailsResponse): Observable<SearchHitDetails> = when (kind) {
        0, 2 -> {
            (target as ContentDataSource<*>).hasNext = false
            Observable.fromIterable(response.hits ?: emptyList())
        }
        else -> throw IllegalArgumentException("kind $kind")
    }
}
