/*
 * Forwards leanback SearchBar events. Changes and submits go to the owner's searchBarListener,
 * which must be non-null. Dismissing the keyboard runs the search and then notifies the owner.
 */
package search

import androidx.leanback.widget.SearchBar

class SearchBarCallbackBridge(val owner: SearchOverlayController) : SearchBar.SearchBarListener {
    override fun onSearchQueryChange(query: String) {
        owner.searchBarListener!!.onSearchQueryChange(query)
    }

    override fun onSearchQuerySubmit(query: String) {
        owner.searchBarListener!!.onSearchQuerySubmit(query)
    }

    override fun onKeyboardDismiss(query: String) {
        owner.resultsHolder.search(query)
        owner.onSearchQuery(query)
    }
}
