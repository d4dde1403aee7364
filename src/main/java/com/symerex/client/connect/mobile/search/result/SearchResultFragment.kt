package com.symerex.client.connect.mobile.search.result

/**
 * The phone search results screen; BaseSearchFragment runs the search for the keyword passed in
 * its arguments.
 */
class SearchResultFragment : BaseSearchFragment() {
    override fun getPageName(): String = "Search/Results"

    override fun onNavigateTo(link: String) {
    }
}
