package com.symerex.client.connect.mobile.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.JobTestSupport.tap
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.mobile.search.result.SearchResultFragment
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 31: signed in, the main screen's search icon opens the search; typed text brings the back end's suggestions;
 * a picked suggestion of several words shows the search results; a typed search too, and the emptied field lists both
 * searches, newest first, until Clear history.
 */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {

    private val suggestions = """{"total": 2, "navigators": [{"name": "title",
        "entries": [{"name": "Lighthouse Keepers Log"}, {"name": "Lighthouse"}]}]}"""

    private val backEnd = PhoneBackEnd(linkedMapOf("/search.json" to suggestions,
        // The keyword is sent URL-encoded once; its series search finds two series, the others nothing, and a
        // slip: its channel search fails.
        "q=Lighthouse%20Keepers%20Log" to { path: String -> when {
            path.contains("ref_types=series") -> PhoneBackEnd.seriesHits("Keepers of the Light", "Harbour Log")
            path.contains("ref_types=channel") -> MockResponse().setResponseCode(500)
            else -> """{"total": 0, "hits": []}""" } },
        "q=Harbour" to { path: String -> if (path.contains("ref_types=series")) PhoneBackEnd.seriesHits("Harbour Lights", "Harbour Days")
            else """{"total": 0, "hits": []}""" }))

    @After
    fun tearDown() = backEnd.endSignedIn()

    @Test
    fun typingShowsSuggestionsAndAPickedSuggestionOfSeveralWordsShowsItsResults() {
        val main = backEnd.startSignedIn()
        // The user taps the search icon of the main screen.
        shadowOf(main).clickMenuItem(R.id.action_search)
        val activity = JobTestSupport.awaitStarted(SearchActivity::class.java).get()
        val fm = activity.supportFragmentManager
        PhoneBackEnd.waitUntilShown { fm.findFragmentByTag("suggestion_fragment") is SuggestionFragment }
        // The field's hint and, below, Clear history read their words, not their keys.
        val field = activity.searchView.findViewById<EditText>(activity.resources.getIdentifier("android:id/search_src_text", null, null))!!
        assertEquals("Search", field.hint.toString())
        val root = { activity.window.decorView }
        activity.searchView.setQuery("light", false)
        PhoneBackEnd.waitShown(root, "Lighthouse Keepers Log", "Lighthouse")
        // The user taps the first suggestion.
        val list = activity.findViewById<ListView>(R.id.suggestion_list)!!
        list.performItemClick(list.getChildAt(0), 0, 0)
        fm.executePendingTransactions()
        assertTrue(fm.findFragmentByTag("search_result_fragment") is SearchResultFragment)
        assertEquals("Lighthouse Keepers Log", activity.searchView.query.toString())
        PhoneBackEnd.waitShown(root, "Keepers of the Light", "Harbour Log")
        // The user types a second search and sends it with the keyboard's search key.
        field.setText("Harbour")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        PhoneBackEnd.waitShown(root, "Harbour Lights", "Harbour Days")
        // The emptied field lists both searches, newest first, with Clear history; a tap on it empties the list.
        tap(activity.searchView.findViewById(activity.resources.getIdentifier("android:id/search_close_btn", null, null))!!)
        PhoneBackEnd.waitShown(root, "Harbour", "Lighthouse Keepers Log")
        val recent = { PhoneBackEnd.shownTexts(activity.findViewById(R.id.suggestion_list)!!) }
        assertEquals(listOf("Harbour", "Lighthouse Keepers Log"), recent())
        assertEquals("Clear history", activity.findViewById<android.widget.TextView>(R.id.search_clear_history)!!.text.toString())
        tap(activity.findViewById(R.id.search_clear_history)!!)
        PhoneBackEnd.waitUntilShown { recent().isEmpty() }
        assertFalse(activity.findViewById<android.view.View>(R.id.search_clear_history)!!.isShown)
    }
}
