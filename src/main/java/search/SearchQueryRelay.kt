package search

import androidx.leanback.app.l_2
import androidx.leanback.widget.c0_2

/**
 * Text changes go through debounceState's subject; submits and o0 go straight to the wrapped
 * listener.
 */
class SearchQueryRelay(val listener: l_2.i_2, val debounceState: SearchDebounceState) : l_2.i_2 {
    /**
     * Queues the new query on the subject instead of searching directly.
     */
    override fun onQueryTextChange(newQuery: String) {
        // Changes are dropped silently until queryRelay is set.
        debounceState.queryRelay?.onNext(newQuery)
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return listener.onQueryTextSubmit(query)
    }

    override fun o0(): c0_2 {
        return listener.`o0`()
    }
}
