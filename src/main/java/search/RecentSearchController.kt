/*
 * Keeps the recent-search list in step with a SearchHistoryRepository. The repository's callback
 * and updateAndShow both clear the adapter's list, refill it, and notify the adapter. search
 * records each non-empty query in the history, and publishes a SearchEvent only when the query
 * differs from the previous one.
 */
package search

import app.connect.component.ConnectComponentImpl
import app.search2.SearchHistoryRepository
import app.search3.StringListCallback
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.SearchEvent
import com.symerex.client.util.StringUtils

class RecentSearchController(recentSearchListener: RecentSearchListener) {
    val searchService: SearchHistoryRepository
    var lastQuery: String? = null
    val listAdapter: RecentSearchAdapter

    init {
        // Both callbacks take the same steps for a first load and for an update.
        val listener: StringListCallback = object : StringListCallback {
            override fun onItemsLoaded(items: List<String>) {
                // The snapshot is taken before clearing, so the list is refilled correctly even if
                // items is the adapter's own list.
                val copy = ArrayList(items)
                val recentSearches = listAdapter.recentSearches
                recentSearches.clear()
                recentSearches.addAll(copy)
                listAdapter.notifyDataSetChanged()
            }

            override fun onItemsUpdated(items: List<String>) {
                val copy = ArrayList(items)
                val recentSearches = listAdapter.recentSearches
                recentSearches.clear()
                recentSearches.addAll(copy)
                listAdapter.notifyDataSetChanged()
            }
        }
        // The repository is built first because the adapter's initial contents come from its
        // getRecentSearches.
        searchService = SearchHistoryRepository(
            (AppManager.appDependencies as ConnectComponentImpl).profileManager,
            (AppManager.appDependencies as ConnectComponentImpl).userPreferences,
            listener,
        )
        listAdapter = RecentSearchAdapter(recentSearchListener, searchService.getRecentSearches())
    }

    /** Reloads the recent searches from history into the list. */
    fun updateAndShow() {
        val recentSearches = listAdapter.recentSearches
        recentSearches.clear()
        recentSearches.addAll(searchService.getRecentSearches())
        listAdapter.notifyDataSetChanged()
    }

    /**
     * lastQuery starts null, so the first non-empty query always publishes. Searching "cats" twice
     * in a row publishes one SearchEvent, but addRecentSearch still runs both times.
     */
    fun search(query: String) {
        if (StringUtils.isEmpty(query)) {
            return
        }
        if (query != lastQuery) {
            EventHub.getInstance().publish(SearchEvent(query))
            lastQuery = query
        }
        searchService.addRecentSearch(query)
    }

    interface RecentSearchListener {
        fun onSearchQuery(query: String)
    }
}
