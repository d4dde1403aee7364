package androidx.media3.ui

import android.app.Dialog
import android.view.View
import app.connect.component.ConnectComponentImpl
import app.zaldafen.PlaybackLauncher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.connect.tv.settings.TvAgreementFragment
import movies2.RecordingDetailsFragment

/**
 * Click listener shared by many screens; [selector] picks which use of the captured [target] a
 * click is routed to.
 */
class i_2(val target: Any?, val selector: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (selector) {
            // The series record options' extra time row opens the extra time choice (SeriesOptionsPresenter.bindView).
            3 -> (target as com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter).navigator.hideLoading()
            // Close buttons of the PIN, filter list and playback options dialogs.
            6, 10, 11 -> (target as Dialog).dismiss()
            // The favorites button of the live overlay switches favorites-only mode.
            13 -> {
                val favoritesOnly = !view!!.isSelected
                com.symerex.client.connect.core.epg.LiveFilterManager.getInstance().setFavoritesOnly(favoritesOnly)
                view.isSelected = favoritesOnly
            }
            // Play on a recording's details page.
            14 -> {
                val fragment = target as RecordingDetailsFragment
                PlaybackLauncher.playContent(fragment.content, fragment.uiFragmentInterface, fragment.tvController, false)
            }
            // The TV player's next-episode button, shown near an episode's end, plays the next episode.
            15 -> {
                val fragment = target as BackgroundPlaybackFragment
                fragment.hidePlayNextButton()
                PlaybackHelper(fragment.mCallbacks!!, fragment.mHost!!).playContent(fragment.currentPlaybackItem!!.fallbackContent)
            }
            17 -> (target as TvAgreementFragment).agreementViewModel.listener?.onAccepted()
            else -> throw IllegalStateException("i_2 click $selector")
        }
    }
}
