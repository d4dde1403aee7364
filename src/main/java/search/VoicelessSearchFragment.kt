/*
 * A search fragment variant that never starts speech recognition: its leanback fragment's
 * startRecognition does nothing, an empty recognition callback is installed, and the speech orb is
 * hidden on start. executeSearch is empty, and the result provider's debounce is 1000 ms. On start
 * it either queries the flow action's last segment or clears the query. A flag set when results
 * already exist makes the next query-text change be swallowed and blocks recent searches until
 * that change arrives.
 */
package search

import android.os.Bundle
import android.view.View
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.SpeechRecognitionCallback
import com.symerex.client.util.StringUtils

class VoicelessSearchFragment : SearchFragment() {
    lateinit var searchOverlayController: VoiceSearchOverlayController
    /**
     * Set in onStart when results already exist and cleared only by the next onQueryTextChange;
     * while it is set, showRecentSearches does nothing.
     */
    private var skipNextQuery = false
    override fun createSearchFragment(): SearchSupportFragment {
        return LeanbackSearchSupportFragment()
    }

    override fun createSearchView(view: View?, resultsHolder: RecentSearchController): SearchOverlayController {
        searchOverlayController = VoiceSearchOverlayController(view, resultsHolder)
        return searchOverlayController
    }

    /**
     * Overridden with an empty body, so the base executeSearch never runs for this fragment.
     */
    override fun executeSearch() {}

    override fun showRecentSearches() {
        if (!skipNextQuery) {
            super.showRecentSearches()
        }
    }

    override fun getTitle(): String = "Search"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // release the speech recognizer the fragment created for itself: the search bar drops its
        // reference before the recognizer is destroyed, so it never holds a destroyed recognizer.
        leanbackSearchFragment?.setSpeechRecognitionCallback(SpeechRecognitionCallback { })
    }

    class LeanbackSearchSupportFragment : SearchSupportFragment() {
        override fun startRecognition() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchResultProvider.debounceMillis = 1000
    }

    override fun onQueryTextChange(newQuery: String): Boolean {
        if (!skipNextQuery) {
            return super.onQueryTextChange(newQuery)
        } else {
            // While the flag is set, the change is swallowed: the flag is cleared and true is
            // returned without calling the base handler.
            skipNextQuery = false
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        if (view == null) {
            return
        }
        if (StringUtils.isNotEmpty(resultsQuery)) {
            // the next query change is ignored so recent searches are not shown over the existing results
            skipNextQuery = true
        }
        // Hidden on every start, matching the fragment's disabled recognition.
        searchOverlayController.speechOrb?.visibility = View.GONE

        // search for the flow action's last target, if there is one
        val segment = this.flowAction?.lastSegment
        if (StringUtils.isNotEmpty(segment)) {
            // The query is set on a later message and guarded by isAdded, because the fragment may
            // be detached by then; lastSegment is read again at that time.
            handler.post {
                if (isAdded) {
                    leanbackSearchFragment?.let {
                        it.setSearchQuery(flowAction?.lastSegment, false)
                    }
                }
            }
            searchOverlayController.updateOverlayVisibility()
            // Returns here so that this path does not clear the query.
            return
        }
        leanbackSearchFragment?.let {
            // Without a segment, the query is reset to empty with submit false.
            it.setSearchQuery("", false)
        }
        searchOverlayController.updateOverlayVisibility()
    }

    override fun onSearchQuery(query: String) {
        super.onSearchQuery(query)
        // searchViews may be null; when it is present, the results refresh is posted after the
        // base handling.
        searchViews?.postDeferredUpdate()
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
