package com.symerex.client.connect.mobile.search.result

import android.os.Bundle
import app.connect.component.ConnectComponentImpl
import app.search2.SearchHistoryRepository
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.AppPreferences

/**
 * The phone search results screen; BaseSearchFragment runs the search for the keyword passed in
 * its arguments, which is kept among the profile's recent searches as the TV keeps its own.
 */
class SearchResultFragment : BaseSearchFragment() {
    override fun getPageName(): String = "Search/Results"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.getString("com.symerex.client.connect.core.SELECTED_KEYWORD")?.takeIf { it.isNotEmpty() }?.let {
            SearchHistoryRepository((AppManager.appDependencies as ConnectComponentImpl).profileManager, AppPreferences.getInstance(), null).addRecentSearch(it)
        }
    }

    override fun onNavigateTo(link: String) {
    }
}
