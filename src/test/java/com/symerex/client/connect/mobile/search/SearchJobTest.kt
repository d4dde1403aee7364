package com.symerex.client.connect.mobile.search

import android.os.Looper
import android.widget.ListView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.mobile.search.result.SearchResultFragment
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 31: typed text brings the back end's suggestions; a picked suggestion shows the search results. */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {

    private val suggestions = """{"total": 2, "navigators": [{"name": "title",
        "entries": [{"name": "Newsroom"}, {"name": "News hour"}]}]}"""

    @Test
    fun typingShowsSuggestionsAndAPickedSuggestionShowsItsResults() {
        val backEnd = PhoneBackEnd(linkedMapOf("/search.json" to suggestions,
            "/details.json" to PhoneBackEnd.seriesHits("Newsroom Live", "Night News"))).start()
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fm.findFragmentByTag("suggestion_fragment") is SuggestionFragment)
        val root = { activity.window.decorView }
        activity.searchView.setQuery("new", false)
        PhoneBackEnd.waitShown(root, "Newsroom", "News hour")
        // The user taps the first suggestion.
        val list = activity.findViewById<ListView>(R.id.suggestion_list)!!
        list.performItemClick(list.getChildAt(0), 0, 0)
        fm.executePendingTransactions()
        val result = fm.findFragmentByTag("search_result_fragment")
        assertTrue(result is SearchResultFragment)
        assertEquals("Newsroom", activity.searchView.query.toString())
        PhoneBackEnd.waitShown(root, "Newsroom Live", "Night News")
        backEnd.stop()
    }
}
