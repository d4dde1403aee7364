/*
 * Wraps a SearchResultProvider. Text changes go to the shared state's subject, while submits and
 * the results adapter pass straight to the wrapped listener.
 */
package search

import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ObjectAdapter

class SearchQueryRelay(val listener: SearchSupportFragment.SearchResultProvider, val debounceState: SearchDebounceState) : SearchSupportFragment.SearchResultProvider {
    /**
     * Queues the new query on the subject instead of searching directly.
     */
    override fun onQueryTextChange(newQuery: String): Boolean {
        // If queryRelay is unset, the text is dropped but the change is still reported as handled.
        debounceState.queryRelay?.onNext(newQuery)
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return listener.onQueryTextSubmit(query)
    }

    override fun getResultsAdapter(): ObjectAdapter {
        return listener.resultsAdapter
    }
}
