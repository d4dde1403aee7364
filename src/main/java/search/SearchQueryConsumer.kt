/*
 * Rx Consumer that casts each emitted value to String? and passes it to the delegate's
 * onQueryTextChange.
 */
package search

import androidx.leanback.app.SearchSupportFragment

class SearchQueryConsumer<T : Any>(val delegate: SearchSupportFragment.SearchResultProvider) : io.reactivex.rxjava3.functions.Consumer<T> {
    override fun accept(newText: T) {
        delegate.onQueryTextChange(newText as String?)
    }
}
