/*
 * Binds the search screen's views by id and feeds the recent-search list from the given holder. It
 * also hooks into the SearchBar's listener chain: it reads the bar's private listener field
 * through reflection, keeps that listener, and installs a bridge object in its place. Queries
 * reach onSearchQuery, which records whether a query is pending and then passes the query on to
 * the kept listener. Whether the info overlay shows depends on a per-profile flag in local profile
 * data, which updateOverlayVisibility reads through hasSeenSearchOverlay and dismissOverlay sets
 * and saves. Spoken hints and messages go through the main controller's voice-over.
 */
package search

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.widget.SearchBar
import androidx.leanback.widget.SearchEditText
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings

open class SearchOverlayController(view: View?, val resultsHolder: RecentSearchController) {
    /**
     * Holds the SearchBar's own listener, captured in init; it stays null if the reflective lookup
     * fails, and onSearchQuery's !! call then throws.
     */
    var searchBarListener: SearchBar.SearchBarListener? = null
        private set
    val searchTextEditor: SearchEditText
    val resultsFrame: FrameLayout
    val searchBar: SearchBar
    val searchInfoOverlay: View
    val noResultsText: TextView
    val clearRecentButton: Button
    val recentSearchContainer: View
    val quickSearchInfoOverlay: View
    val loadingSpinner: ProgressBar
    private val stringProvider: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
    var hasPendingQuery = false
    open fun onSearchQuery(query: String) {
        // A query counts as pending only if it is non-empty and the no-results text is not
        // showing; for example, "news" with the text hidden gives true, and "" gives false.
        hasPendingQuery = StringUtils.isNotEmpty(query) && noResultsText.visibility != View.VISIBLE
        // Forwards to the listener captured from the SearchBar, so the bar's own keyboard-dismiss
        // handling still runs after the flag is set.
        searchBarListener!!.onKeyboardDismiss(query)
    }

    fun postDeferredUpdate() {
        // Posting to the search bar's queue makes the refresh run on a later UI-thread message
        // rather than inside the current call.
        searchBar.post { resultsHolder.updateAndShow() }
    }

    fun dismissOverlay() {
        // Acts only while the overlay is shown, so repeated calls write the profile at most once
        // per showing.
        if (searchInfoOverlay.visibility == View.VISIBLE) {
            searchInfoOverlay.visibility = View.GONE
            val deps = AppManager.appDependencies as ConnectComponentImpl
            val active_profile = deps.profileManager.activeProfile

            if (active_profile != null) {
                val localProfileManager = LocalProfileDataManager(deps.userPreferences)
                // If the active profile has no local record, the overlay is hidden but nothing is
                // saved, so hasSeenSearchOverlay keeps returning false for it.
                val local_profile = localProfileManager.findProfile(active_profile.profile_id)
                if (local_profile != null) {
                    local_profile.has_overlay_been_shown_on_search_screen = true
                    localProfileManager.updateProfile(local_profile)
                    localProfileManager.saveProfiles()
                }
            }
        }
    }

    open fun updateOverlayVisibility() {
        searchInfoOverlay.visibility = if (hasSeenSearchOverlay()) View.GONE else View.VISIBLE
        // The quick-search hint is hidden whenever voice-over announcing is enabled, regardless of
        // the profile flag.
        quickSearchInfoOverlay.visibility = if (AppManager.mainController.voiceOver.isAnnounceEnabled) View.GONE else View.VISIBLE

        if (searchInfoOverlay.visibility == View.VISIBLE) {
            val voiceOver = AppManager.mainController.voiceOver
            val announceString = StringUtils.concat(stringProvider.getResolvedString(R.string.voice_search_info), stringProvider.getResolvedString(R.string.text_search_info))
            // Both hint strings are joined into one announcement spoken after a 4000 ms delay.
            voiceOver.announceDelayed(4000L, announceString)
        }
    }

    /**
     * query may be null; it is passed unchanged to AlertUtils, and the resulting message is both
     * shown and announced.
     */
    fun showNoResults(query: String?) {
        val message = AlertUtils.getSearchNoResultsMessage(query)
        noResultsText.text = message
        noResultsText.visibility = View.VISIBLE
        val voiceOver = AppManager.mainController.voiceOver
        voiceOver.announce(message)
    }

    companion object {
        const val INITIAL_STATE = 0

        @JvmStatic
        fun hasSeenSearchOverlay(): Boolean {
            val dep = AppManager.appDependencies as ConnectComponentImpl
            val active_profile = dep.profileManager.activeProfile
            if (active_profile != null) {
                val localProfileManager = LocalProfileDataManager(dep.userPreferences)
                val local_profile = localProfileManager.findProfile(active_profile.profile_id)
                if (local_profile != null) {
                    return local_profile.has_overlay_been_shown_on_search_screen
                }
                return false
            }
            return true
        }
    }

    init {
        // view must be non-null, and each requireViewById throws if its id is missing from the
        // layout.
        searchTextEditor = view!!.requireViewById<SearchEditText>(R.id.lb_search_text_editor)
        resultsFrame = view.requireViewById(R.id.lb_results_frame)
        searchBar = view.requireViewById(R.id.lb_search_bar)
        searchInfoOverlay = view.requireViewById(R.id.relativeLayout_search_info_overlay)
        noResultsText = view.requireViewById(R.id.no_results)
        clearRecentButton = view.requireViewById(R.id.btn_clear_recent)
        recentSearchContainer = view.requireViewById(R.id.recent_search_container)
        // The quick-search overlay is looked up inside the info overlay, not the root view.
        quickSearchInfoOverlay = searchInfoOverlay.requireViewById(R.id.relativeLayout_quick_search_info_overlay)
        loadingSpinner = view.requireViewById(R.id.loading_spinner)
        val recentSearchList = view.requireViewById<ListView>(R.id.recent_search_list)
        recentSearchList.adapter = resultsHolder.listAdapter
        val searchBarClass = searchBar.javaClass
        try {
            // get the listener from the SearchBar component and hook our own to it
            val searchBarListenerField = searchBarClass.getDeclaredField("mSearchBarListener")
            searchBarListenerField.isAccessible = true
            // The original listener must be read before setSearchBarListener replaces it;
            // otherwise the field would already hold the bridge.
            searchBarListener = searchBarListenerField[searchBar] as SearchBar.SearchBarListener
            searchBar.setSearchBarListener(SearchBarCallbackBridge(this))
        } catch (e: NoSuchFieldException) {
            // Each of these failures is logged and leaves searchBarListener null, with the bridge
            // not installed.
            EventHub.getInstance().error("l", e.message)
        } catch (e: IllegalAccessException) {
            EventHub.getInstance().error("l", e.message)
        } catch (e: IllegalArgumentException) {
            EventHub.getInstance().error("l", e.message)
        }
    }
}
