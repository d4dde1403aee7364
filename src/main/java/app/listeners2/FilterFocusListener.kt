/*
 * Shows or hides a focus hint, picking the target's type by kind: 0 casts target to an overlay
 * layout, any other value to a filter row view holder, so a kind that does not match the target
 * fails the cast.
 */
package app.listeners2

import android.view.View
import app.tv.browse2.SmallFilterRowPresenter
import com.symerex.client.connect.tv.live.TransitionOverlayLayout

class FilterFocusListener(
    val target: Any,
    val kind: Int
) : View.OnFocusChangeListener {

  override fun onFocusChange(view: View?, hasFocus: Boolean) {
    when (kind) {
      0 -> {
        val nonNullView = target as TransitionOverlayLayout
        nonNullView.localChannelsButtonHint!!.visibility = when (hasFocus) {
          false -> View.INVISIBLE
          else -> View.VISIBLE
        }
      }

      else -> {
        val nonNullView = target as SmallFilterRowPresenter.FilterHorizontalItemVH

        val filterCardView = nonNullView.filterCardView
        when (hasFocus) {
          // Focused cards tagged SELECT_ALL keep the info area INVISIBLE, while losing focus uses
          // GONE, which also drops its layout space.
          true -> when (filterCardView.tag) {
            "SELECT_ALL" -> filterCardView.infoArea.visibility = View.INVISIBLE
            else -> filterCardView.infoArea.visibility = View.VISIBLE
          }

          else -> filterCardView.infoArea.visibility = View.GONE
        }
      }
    }
  }

}
