/*
 * Connects SearchView callbacks to the Rx subscriber. Each change updates pendingQuery and is
 * emitted only while the subscriber is subscribed. A submit goes straight to onSuggestionSelected.
 */
package com.symerex.client.connect.mobile.search

import android.widget.SearchView
import rx.Subscriber

class SearchQueryListener(val subscriber: Subscriber<in CharSequence>, val searchActivity: SearchActivity) : SearchView.OnQueryTextListener {


    override fun onQueryTextChange(s: String): Boolean {
        if (!subscriber.isUnsubscribed()) {
            searchActivity.pendingQuery = s
            subscriber.onNext(s)
        }

        return true
    }

    /**
     * Returning false leaves the SearchView's own submit handling in place.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        searchActivity.onSuggestionSelected(query)
        return false
    }
}
