package androidx.media3.ui

import android.view.View
import app.terms.TermsOfServiceFragment
import app.terms.TermsOfUseFragment
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/**
 * Click listener shared by many screens; [selector] picks which use of the captured [target] a
 * click is routed to.
 */
class o_2(val target: Any?, val selector: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (selector) {
            6 -> {
                val fragment = target as MobilePlaybackFragment
                fragment.playNextEpisode(fragment.getPlaybackItem()!!)
            }
            // The series record options' channel row opens the channel list (SeriesOptionsPresenter.bindView).
            4 -> (target as com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter).navigator.showLoading()
            // The terms-of-use screen's view button opens the full terms.
            14 -> ((target as TermsOfUseFragment).uiFragmentInterface as FragmentNavigator).pushUIFragment(TermsOfServiceFragment(), true)
            else -> throw IllegalStateException("o_2 click $selector")
        }
    }
}
