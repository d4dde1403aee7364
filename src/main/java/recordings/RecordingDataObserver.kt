/*
 * A LiveData observer whose kind selects both the fragment type it casts to and how it reads each
 * value. Kind 0 toggles a management screen's header spinner from a loading status. Kind 1 shows a
 * recorded list's empty state on any error. Any other kind puts a recommendations row into a movie
 * details adapter. If a kind is paired with the wrong fragment or value type, the cast throws on
 * the first change.
 */
package recordings

import android.view.View
import androidx.appcompat.widget.j_2
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.tv.browse2.ContentCardOptions
import app.tv.browse2.ContentCardPresenter
import com.symerex.client.connect.core.models.LoadingStatus
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.mobile.recordings.screens.RecordedFragment
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import moviedetail.MovieDetailViewModel
import movies2.MovieDetailsFragment

class RecordingDataObserver(private val fragment: Fragment,
                            private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when(kind) {
            0 -> {
                val manageFragment = fragment as ManageRecordingsFragment
                val status = value as LoadingStatus
                // Only LOADING shows the spinner; every other status hides it. Nothing happens
                // while headerViews is null.
                when (status) {
                    LoadingStatus.LOADING -> {
                        val views = manageFragment.headerViews
                        if (views != null) {
                            views.spinner.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        val views = manageFragment.headerViews
                        if (views != null) {
                            views.spinner.visibility = View.GONE
                        }
                    }
                }
            }
            1 -> {
                val recordedFragment = fragment as RecordedFragment
                // A null error is ignored, so clearing the error does not undo an empty state
                // already shown.
                val errorState = value as RecordingsViewModel.Error?
                if (errorState != null) {
                    recordedFragment.holder?.showEmptyState()
                }
            }
            else -> {
                val detailsFragment = fragment as MovieDetailsFragment
                val result = value as MovieDetailViewModel.RecommendationsResult?
                if (result != null) {
                    // Ordinal 0 carries the loaded items, ordinal 2 a failure
                    val ordinal = result.status.ordinal
                    // Ordinals other than 0 and 2 do nothing. A failure only prints its throwable,
                    // leaving the adapter untouched.
                    if (ordinal != 0) {
                        if (ordinal == 2) {
                            result.throwable?.printStackTrace()
                        }
                    } else {
                        val items = result.data
                        val options = ContentCardOptions(2)
                        options.recordingListener = TVRecordingEntryPoint(detailsFragment.tvController, detailsFragment.uiFragmentInterface)
                        val presenter = ContentCardPresenter(options)
                        // Replaces adapter position 1 each time items load, building a new options
                        // object and presenter every time.
                        detailsFragment.adapter.set(1, j_2.relatedContentRow(presenter, items))
                    }
                }
            }
        }
    }
}
