/*
 * Reacts to focus changes for one of three targets chosen by kind: 0 toggles an overlay's favorite
 * hint, 1 enlarges or resets a recording details fragment's discontinuity text, and any other
 * value keeps an audio option's checkmark activated while focused. The target is untyped, so a
 * kind that does not match its real type fails the cast.
 */
package app.listeners2

import android.util.TypedValue
import android.view.View
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.tv.live.TransitionOverlayLayout
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter
import app.ui.dispatch.ActionRunnable
import movies2.RecordingDetailsFragment

class MultiFocusListener(
    val target: Any,
    val kind: Int
) : View.OnFocusChangeListener {

  override fun onFocusChange(view: View?, hasFocus: Boolean) {
    when (kind) {
      0 -> {
        val nonNullView: TransitionOverlayLayout? = target as TransitionOverlayLayout

        nonNullView?.favoriteButtonHint!!.visibility = when (hasFocus) {
          true -> View.VISIBLE
          else -> View.INVISIBLE
        }
      }
      1 -> {
        val nonNullView: RecordingDetailsFragment = target as RecordingDetailsFragment
        // Reads focus from the view itself rather than the hasFocus argument, and hasFocus() is
        // also true when a child of the view holds focus.
        when (view!!.hasFocus()) {
          true -> {
            if (nonNullView.discontinuityText.visibility == View.VISIBLE) {
              // Switch to the zoom-state font size
              val textSize = nonNullView.getResources()!!.getDimension(R.dimen.movie_recording_details_discontinuity_text_zoom_state_font_size)
              // getDimension already returns pixels, so the size is set in PX units to avoid
              // scaling it a second time.
              nonNullView.discontinuityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
              nonNullView.discontinuityText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)

              // Scheduled follow-up after 5 seconds
              view.postDelayed(ActionRunnable(nonNullView, 14), 5000)
            }
          }

          else -> {
            // Reset to regular font size
            val textSize = nonNullView.resources.getDimension(R.dimen.movie_recording_details_discontinuity_text_normal_state_font_size)
            nonNullView.discontinuityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
          }
        }
      }
      else -> {
        val nonNullView: AudioOptionsViewPresenter.OptionViewHolder = target as AudioOptionsViewPresenter.OptionViewHolder
        nonNullView.checkmark.setActivated(hasFocus)
      }
    }
  }

}
