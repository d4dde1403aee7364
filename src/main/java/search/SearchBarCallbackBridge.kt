package search

import androidx.leanback.widget.SearchBar

class SearchBarCallbackBridge(val owner: SearchOverlayController) : SearchBar.k_2 {
    override fun a(query: String) {
        // searchBarListener must be set before the bar calls back, or this throws.
        owner.searchBarListener!!.a(query)
    }

    override fun b(query: String) {
        owner.searchBarListener!!.b(query)
    }

    override fun c(query: String) {
        // The query is recorded in history before the owner handles it.
        owner.resultsHolder.search(query)
        owner.onSearchQuery(query)
    }
}
