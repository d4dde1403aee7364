package search

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import app.connect.component.ConnectComponentImpl
import app.dialog.PendingAlertState
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.TvBackEnd.Companion.hits
import com.symerex.client.connect.tv.TvBackEnd.Companion.vod
import com.symerex.client.connect.tv.TvControllerFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** TV job 14: the search screen the navigator or the remote's search key opens finds what the viewer types or says; a search link lists its results. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class SearchJobTest {

    /**
     * Two movies and a show match "alpha"; the movie answer also holds a hit without a result, and the channel and
     * program searches are answered "not found". A search link for "gamma" finds a shared title, a plain movie and a hit
     * without a result; one for "delta" finds two plain movies.
     */
    private val backEnd = TvBackEnd { path -> answer(path) }

    private fun answer(path: String) =
        when {
            // The search link's hits: a shared title, resolved through its details, and a plain movie.
            path.contains("shared_ref/details.json") && path.contains("shared_ref_ids=sr1") ->
                """{"shared_refs":[{"id":"sr1","name":"Gamma Movie","category":["movies"],"assets":[]}]}"""
            path.contains("q=gamma") -> hits(vod("m3", "Gamma Cut").removeSuffix("}") + ""","shared_ref":{"id":"sr1","assets":[]}}""", vod("m4", "Gamma Sequel"))
                .removeSuffix("]}") + ",{}]}"
            // A link whose hits have no shared ref: they are shown from their own data.
            path.contains("q=delta") -> hits(vod("m5", "Delta Movie"), vod("m6", "Delta Sequel"))
            !path.contains("/search/") || !path.contains("q=alpha") -> null
            path.contains("ref_types=vod") -> hits(vod("m1", "Alpha Movie"), vod("m2", "Alpha Sequel")).removeSuffix("]}") + ",{}]}"
            path.contains("ref_types=series") -> hits("""{"ref_id":"s1","ref_type":"series","series":{"id":"s1","type":"series","name":"Alpha Show"}}""")
            else -> null
        }

    private var signedIn: SignedInTv? = null

    @After
    fun stop() {
        backEnd.stop()
        signedIn?.stop()
        VidManager.getInstance().reset()
    }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun openSearch(): Pair<TvControllerFragment, SearchFragment> {
        val tv = backEnd.startTv()
        tv.fragmentNavigator.showSearch(null)
        idleFor(1000)
        return tv to tv.fragmentNavigator.currentFragment as SearchFragment
    }

    /** Waits until the result rows hold every one of [titles]. */
    private fun awaitResults(search: SearchFragment, vararg titles: String) = awaitTexts({ search.searchViews!!.resultsFrame }, *titles)

    private fun awaitTexts(frame: () -> View?, vararg titles: String) {
        val end = System.currentTimeMillis() + 30_000
        while (!titles.all { it in texts(frame()) } && System.currentTimeMillis() < end) {
            idleFor(10)
            Thread.sleep(10)
        }
        assertTrue("results show ${texts(frame())}; asked for ${backEnd.paths + (signedIn?.paths ?: emptyList())}",
            titles.all { it in texts(frame()) })
    }

    private fun texts(view: View?) = if (view == null) emptyList() else SignedInTv.boundTexts(view)

    @Test
    fun typedQueryShowsTheMatchingTitlesInTheResultRows() {
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.values["force_voiceless_search"] = true
        val (_, search) = openSearch()
        assertTrue(search is VoicelessSearchFragment)
        assertEquals(View.GONE, (search as VoicelessSearchFragment).searchOverlayController.speechOrb?.visibility)
        // The viewer types the query and presses the keyboard's search key.
        val editor = search.searchViews!!.searchTextEditor
        editor.setText("alpha")
        idleFor(100)
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleFor(1000)
        awaitResults(search, "Alpha Movie", "Alpha Sequel", "Alpha Show")
        assertEquals(View.GONE, search.searchViews!!.noResultsText.visibility)
        assertEquals(View.GONE, search.searchViews!!.loadingSpinner.visibility)
        // A query nothing matches empties the rows and says so.
        editor.setText("zzz")
        idleFor(100)
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleFor(1000)
        JobTestSupport.waitUntil { search.searchViews!!.noResultsText.visibility == View.VISIBLE }
        assertEquals("No search results: zzz.", search.searchViews!!.noResultsText.text.toString())
        assertEquals(0, search.rowsAdapter.size())
    }

    @Test
    fun spokenQueryShowsTheMatchingTitlesInTheResultRows() {
        val (tv, search) = openSearch()
        assertTrue(search is VoiceSearchFragment)
        // The screen starts the speech recognizer; it hears "alpha".
        val shell = shadowOf(tv.requireActivity())
        val recognizer = shell.nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.action)
        shell.receiveResult(recognizer.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("alpha", "alpaca")))
        idleFor(1000)
        awaitResults(search, "Alpha Movie", "Alpha Sequel", "Alpha Show")
        assertEquals("alpha", search.searchViews!!.searchTextEditor.text.toString())
    }

    @Test
    fun searchLinkOpensTheResultsPageWithTheMatchingTitles() {
        val tv = backEnd.startTv()
        PendingAlertState.dialogShowing = false
        tv.deepLinkHandler!!.handleDeepLink(Uri.parse("https://localhost/action/@/navigate/search?q=gamma&ref_types=vod"), tv.requireContext(), false)
        idleFor(100)
        val results = tv.fragmentNavigator.currentFragment as SearchDeeplinkAction
        awaitTexts({ results.view }, "Gamma", "Gamma Movie", "Gamma Sequel")
        assertEquals(View.GONE, results.noResultsView.visibility)
        // A link whose hits have no shared refs shows their own titles.
        tv.deepLinkHandler!!.handleDeepLink(Uri.parse("https://localhost/action/@/navigate/search?q=delta&ref_types=vod"), tv.requireContext(), false)
        idleFor(100)
        val delta = tv.fragmentNavigator.currentFragment as SearchDeeplinkAction
        awaitTexts({ delta.view }, "Delta", "Delta Movie", "Delta Sequel")
        assertEquals(View.GONE, delta.noResultsView.visibility)
        // A link with no query finds nothing: the no-results text lies apart from the page's title, inside the window.
        tv.deepLinkHandler!!.handleDeepLink(Uri.parse("https://localhost/action/@/navigate/search?ref_types=vod"), tv.requireContext(), false)
        val none = tv.fragmentNavigator.currentFragment as SearchDeeplinkAction
        JobTestSupport.waitUntil { idleFor(10); none.noResultsView.visibility == View.VISIBLE }
        val shown = arrayOf(none.noResultsView, none.requireView().findViewById(R.id.primary_page_title)!!)
        JobTestSupport.assertApart(*shown)
        JobTestSupport.assertInWindow(*shown)
    }

    @Test
    fun signedInTheSearchKeyOpensSearchAndARecentSearchRunsAgain() {
        val app = SignedInTv { request -> answer(request.path!!)?.let { MockResponse().setBody(it) } }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        signedIn = app
        app.press(KeyEvent.KEYCODE_SEARCH)
        app.await("search opens") { app.tv.fragmentNavigator.currentFragment is SearchFragment }
        idleFor(1000)
        val search = app.tv.fragmentNavigator.currentFragment as SearchFragment
        // The first visit's voice hint (its text and icon), the search bar and the recent searches' Clear lie apart inside the window.
        val views = search.searchViews!!
        val shown = arrayOf(views.searchBar, views.searchInfoOverlay.findViewById(R.id.textview_voice_overlay)!!,
            views.searchInfoOverlay.findViewById(R.id.imageview_voice_overlay)!!, views.clearRecentButton)
        JobTestSupport.assertApart(*shown)
        JobTestSupport.assertInWindow(*shown)
        // The spoken query is recorded among the profile's recent searches.
        val shell = shadowOf(app.shell)
        val recognizer = generateSequence { shell.nextStartedActivityForResult }.first { it.intent.action == RecognizerIntent.ACTION_RECOGNIZE_SPEECH }
        shell.receiveResult(recognizer.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("alpha")))
        awaitResults(search, "Alpha Movie", "Alpha Sequel", "Alpha Show")
        // Cleared, the screen lists the recent searches instead of the rows; picking "alpha" searches it again.
        search.searchViews!!.searchTextEditor.setText("")
        awaitTexts({ search.searchViews!!.recentSearchContainer }, "alpha")
        assertEquals(0, search.rowsAdapter.size())
        SignedInTv.pressOn(app.shell.window, search.searchViews!!.recentSearchContainer.findViewById<View>(R.id.recent_search_row_text)!!)
        awaitResults(search, "Alpha Movie", "Alpha Sequel", "Alpha Show")
        // OK on the first result card opens its panel: the card, the panel and its focused button lie inside the window,
        // apart from the search field.
        val grid = search.leanbackSearchFragment!!.rowsSupportFragment!!.verticalGridView
        app.dpadTo("the first row's card", KeyEvent.KEYCODE_DPAD_DOWN) { grid.findContainingItemView(it)?.let(grid::getChildAdapterPosition) == 0 }
        val card = app.shell.window.decorView.findFocus()!!
        SignedInTv.remote(app.shell.window, KeyEvent.KEYCODE_DPAD_CENTER)
        fun panel() = generateSequence(app.shell.window.decorView.findFocus()) { it.parent as? View }.firstOrNull { it.id == R.id.info_row_container }
        app.await("the card's panel") { panel() != null }
        JobTestSupport.assertInWindow(panel()!!, app.shell.window.decorView.findFocus()!!, card)
        JobTestSupport.assertApart(views.searchBar, card, panel()!!)
    }
}
