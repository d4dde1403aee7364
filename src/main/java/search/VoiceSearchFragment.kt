/*
 * SearchFragment variant for voice input. onStart refreshes the overlay, installs a
 * CallbackDispatcher as the leanback fragment's speech callback, and posts any deep-link query.
 * The speech result arrives in onActivityResult, which closes the overlay and submits the top
 * match as the query.
 */
package search

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.log.EventHub

class VoiceSearchFragment : SearchFragment() {
    /**
     * Equals 16. Results with any other request code are ignored.
     */
    private val SPEECH_REQUEST_FLAG = 1 shl 4

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SPEECH_REQUEST_FLAG) {
            EventHub.getInstance().debug("SearchFragment", "REQUEST_SPEECH result code, got data {}", data)
            if (resultCode == Activity.RESULT_OK) {
                if (searchViews != null) {
                    searchViews!!.dismissOverlay()
                }
                val fragment = leanbackSearchFragment
                if (fragment != null) {
                    // An OK result is assumed to carry an intent; a null one throws here.
                    val matches = data!!.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    // Only the first match is used, and an empty or missing list leaves the query
                    // unchanged.
                    if (matches != null && matches.size > 0) {
                        // The true flag submits the query rather than only filling the search
                        // text.
                        fragment.setSearchQuery(matches[0], true)
                    }
                }
            }
        }
    }

    override fun getScreenName(): String {
        return "Search with Voice"
    }

    override fun onStart() {
        super.onStart()
        if (searchViews != null) {
            searchViews!!.updateOverlayVisibility()
            searchViews!!.searchTextEditor?.contentDescription = " "
        }

        val fragment = leanbackSearchFragment
        if (fragment != null) {
            val dispatcher = CallbackDispatcher(this, 13)
            // Sets the callback on the fragment and its search bar, then detaches the existing
            // recognizer from the bar before it is destroyed, so the bar keeps no reference to it.
            fragment.setSpeechRecognitionCallback(dispatcher)
        }

        if (flowAction != null) {
            // Posting defers startDeferredQuery until after onStart returns.
            handler.post({ startDeferredQuery() })
        }
    }
}
