package search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.View
import android.view.inputmethod.EditorInfo
import app.connect.component.ConnectComponentImpl
import app.resources.VidManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.TvBackEnd.Companion.hits
import com.symerex.client.connect.tv.TvBackEnd.Companion.vod
import com.symerex.client.connect.tv.TvControllerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** TV job 14: the search screen the navigator opens finds what the viewer types or says. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class SearchJobTest {

    /** Two movies and a show match "alpha"; the channel and program searches are answered "not found". */
    private val backEnd = TvBackEnd { path ->
        when {
            !path.contains("/search/") || !path.contains("q=alpha") -> null
            path.contains("ref_types=vod") -> hits(vod("m1", "Alpha Movie"), vod("m2", "Alpha Sequel"))
            path.contains("ref_types=series") -> hits("""{"ref_id":"s1","ref_type":"series","series":{"id":"s1","type":"series","name":"Alpha Show"}}""")
            else -> null
        }
    }

    @After
    fun stop() {
        backEnd.stop()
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
    private fun awaitResults(search: SearchFragment, vararg titles: String) {
        val end = System.currentTimeMillis() + 30_000
        val frame = { search.searchViews!!.resultsFrame }
        while (!titles.all { it in SignedInTv.boundTexts(frame()) } && System.currentTimeMillis() < end) {
            idleFor(10)
            Thread.sleep(10)
        }
        assertTrue("results show ${SignedInTv.boundTexts(frame())}; asked for ${backEnd.paths}",
            titles.all { it in SignedInTv.boundTexts(frame()) })
    }

    @Test
    fun typedQueryShowsTheMatchingTitlesInTheResultRows() {
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.values["force_voiceless_search"] = true
        val (_, search) = openSearch()
        assertTrue(search is SearchFragment2)
        assertEquals(View.GONE, (search as SearchFragment2).searchOverlayController.speechOrb?.visibility)
        // The viewer types the query and presses the keyboard's search key.
        val editor = search.searchViews!!.searchTextEditor
        editor.setText("alpha")
        idleFor(100)
        editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleFor(1000)
        awaitResults(search, "Alpha Movie", "Alpha Sequel", "Alpha Show")
        assertEquals(View.GONE, search.searchViews!!.noResultsText.visibility)
        assertEquals(View.GONE, search.searchViews!!.loadingSpinner.visibility)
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
}
