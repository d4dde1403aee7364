package com.symerex.client.connect.core.search.suggestion

import app.search2.SearchHistoryRepository
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.OnDemandRepository
import com.symerex.client.connect.core.ondemand.SearchRequest

/**
 * Where search suggestions come from: the user's recent searches, or the catalogue search run
 * with [request] as the user types.
 */
class SuggestionProvider(val request: SearchRequest, val searchHistory: SearchHistoryRepository) {

    enum class Type {
        RECENT, SUGGESTION
    }

    val service: OnDemandRepository
        get() = AppManager.mainController.getOnDemandManager()
}
