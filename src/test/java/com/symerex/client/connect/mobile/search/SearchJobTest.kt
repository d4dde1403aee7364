package com.symerex.client.connect.mobile.search

import com.symerex.client.connect.mobile.search.result.SearchResultFragment
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.os.Looper
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchJobTest {

    @Test
    fun searchOpensOnSuggestionsAndAPickedSuggestionShowsItsResults() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fm.findFragmentByTag("suggestion_fragment") is SuggestionFragment)
        activity.onSuggestionSelected("news")
        fm.executePendingTransactions()
        val result = fm.findFragmentByTag("search_result_fragment")
        assertTrue(result is SearchResultFragment)
        assertEquals("news", result!!.requireArguments().getString("com.symerex.client.connect.core.SELECTED_KEYWORD"))
        assertEquals("news", activity.searchView.query.toString())
    }
}
