/*
 * Shared base for the manage-recordings browse screens. It fixes the card presenter, the
 * empty-state text per tab, key handling and item click routing, while subclasses supply the data
 * source, title and tabType. A subscription opened at construction sets recordingAdded on every
 * recording update. onResume then resets the loader and reloads, and showContent pops the screen
 * if the refreshed list comes back empty. onStart and onStop resume and pause the program loader
 * while episode sync is pending.
 */
package app.recording

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.connect.component.ConnectComponentImpl
import app.tv.browse2.ContentCardOptions
import app.tv.browse2.ContentCardPresenter
import app.tv.details.BrowseBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.lifecycle.FeatureTask
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.util.StringUtils
import movies2.RecordingDetailsFragment
import io.reactivex.rxjava3.disposables.Disposable

abstract class BaseRecordingsFragment : BrowseBaseFragment() {

    // 1 = recorded tab, 2 = scheduled tab
    var tabType: Int = 1
    /**
     * Opened in init, so it is live from construction until onDestroy disposes it, including while
     * the fragment is stopped.
     */
    val recordingSubscription: Disposable?
    var recordingAdded = false

    var detailsEnabled = true

    init {
        recordingSubscription = RecordingManager.recordingUpdates().subscribe {
            // The cast throws if an update is not ContentData.
            it as ContentData
            recordingAdded = true
        }
        pageSize = 30
    }

    final override fun createRecordingSettings(): ContentCardPresenter {
        ContentCardOptions(2).run {
            cardStyle = R.style.ManageRecordingViewImageCardView
            compactLayout = false
            return ContentCardPresenter(this)
        }
    }

    final override fun getEmptyMessage(): String {
        // A tabType other than 1 or 2 keeps super's message, and the !! throws if that is null.
        var message: String? = super.getEmptyMessage()
        when (tabType) {
            1 -> message = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                .getResolvedString(R.string.recorded_tab_empty_state_text)
            2 -> message = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                .getResolvedString(R.string.scheduled_tab_empty_state_text)
        }
        return message!!
    }

    final override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType =
        ContentInfo.ReferrerCategoryType.RECORDINGS

    override fun getScreenName(): String = "Settings/Manage Recordings"

    final override fun showContent(contentDataList: MutableList<ContentData>?) {
        // The screen is popped only when the list is empty and an update arrived since the last
        // display, so a tab that was empty from the start still shows its empty-state message.
        if (StringUtils.isEmpty(contentDataList) && recordingAdded) {
            (uiFragmentInterface as FragmentNavigator).doPop(true)
        } else {
            super.showContent(contentDataList)
        }
        // Cleared after every display, so one batch of updates causes at most one reload or pop.
        recordingAdded = false
    }

    final override fun handleKeyUp(event: KeyEvent?): Boolean {
        // A play/pause key-up is reported as handled here and never reaches the base class.
        return if (event != null && event.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            true
        } else {
            super.handleKeyUp(event)
        }
    }

    final override fun onDestroy() {
        super.onDestroy()
        recordingSubscription?.dispose()
    }

    final override fun onResume() {
        // Resetting the data source and clearing the rows before loadData keeps reloaded results
        // from being added after stale rows.
        if (recordingAdded) {
           (loader.first as ContentDataSource<*>).reset()
            rowsAdapter.clear()
            loadData()
        }
        super.onResume()
    }

    final override fun onStart() {
        super.onStart()
        // the program loader only runs while episode sync is pending
        if (RecordingManager.episodeSyncPending) {
            RecordingManager.programLoader.resume()
        }
    }

    final override fun onStop() {
        super.onStop()
        if (RecordingManager.episodeSyncPending) {
            RecordingManager.programLoader.pause()
        }
    }

    final override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?, item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if(item is ContentData) {
            if (detailsEnabled) {
                val recording = item.recording
                // A recording whose category contains "movies" in any case opens
                // RecordingDetailsFragment directly. Any other item, including one with no
                // recording, goes through pushContent with flags requesting recording details for
                // this tabType.
                if (recording != null && StringUtils.isNotEmpty(recording.category) && ClientUtils.containsIgnoreCase(
                            "movies",
                            recording.category
                        )
                ) {
                    val frag = RecordingDetailsFragment().apply {
                        content = item
                        pendingCallback = FeatureTask(this@BaseRecordingsFragment, 6)
                    }
                    // Hides this view's descendants from accessibility while the pushed details
                    // fragment is on top.
                    view?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                    (uiFragmentInterface as FragmentNavigator).pushFragmentWithTag(frag)
                } else {
                    val bundle = Bundle().apply {
                        putBoolean("NavigateToRecordingDetails", true)
                        putInt("RecordingDetailsType", tabType)
                    }
                    item.let {
                        (uiFragmentInterface as FragmentNavigator).pushContent(it, bundle)
                    }
                }
            } else {
                // With details disabled, the base class handles the click.
                super.onItemClicked(itemViewHolder, item, rowViewHolder, row)
            }
        }
    }

    final override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        super.onItemSelected(itemViewHolder, item, rowViewHolder, row)
        if (item is ContentData) {
            // Moves focus onto the selected card's view.
            itemViewHolder?.let { it.view?.requestFocus() }
        }
    }

    companion object {
        const val TYPE_NONE = 0
    }
}
