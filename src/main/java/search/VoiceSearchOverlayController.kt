package search

import android.view.View
import androidx.leanback.widget.SpeechOrbView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.DeviceType

/**
 * Search overlay controller that also holds the speech orb of the search bar and hides the voice hints of the overlay.
 */
class VoiceSearchOverlayController(view: View?, resultsHolder: RecentSearchController) : SearchOverlayController(view, resultsHolder) {
    val speechOrb: SpeechOrbView

    /**
     * Runs after the base init, so searchInfoOverlay is already bound here.
     */
    init {
        speechOrb = view!!.requireViewById(R.id.lb_search_bar_speech_orb)
        // The voice hints are made INVISIBLE rather than GONE, so the overlay keeps its layout.
        searchInfoOverlay.requireViewById<View>(R.id.textview_voice_overlay).visibility = View.INVISIBLE
        searchInfoOverlay.requireViewById<View>(R.id.imageview_voice_overlay).visibility = View.INVISIBLE
    }

    override fun onSearchQuery(query: String) {
        super.onSearchQuery(query)

        // on Fire TV a shown "no results" text is swapped for the recent searches, otherwise the results are refreshed
        if (AppManager.getDeviceType() === DeviceType.FIRE_TV) {
            if (noResultsText.visibility == View.VISIBLE) {
                noResultsText.visibility = View.INVISIBLE
                recentSearchContainer.visibility = View.VISIBLE
            } else {
                postDeferredUpdate()
            }
        }
    }

    /**
     * Unlike the base class, this never announces the hints. It shows the overlay only for a
     * profile that has not seen it while announcements are disabled. In every other case the
     * overlay visibility is left unchanged.
     */
    override fun updateOverlayVisibility() {
        if (hasSeenSearchOverlay()) {
            searchInfoOverlay.visibility = View.GONE
            // Recent searches are refreshed only when the adapter already holds entries.
            if (resultsHolder.listAdapter.count > 0) {
                postDeferredUpdate()
            }
        } else if (!AppManager.mainController.voiceOver.isAnnounceEnabled) {
            searchInfoOverlay.visibility = View.VISIBLE
            postDeferredUpdate()
        }
    }
}
