/*
 * Leanback presenter that shows a text message in place of carousel content, as a full-width text
 * view whose height wraps the text.
 */
package app.pcd

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.fortcollins.tv.platform.R

/**
 * Displays specific message in lieu of carousel content.
 */
class PcdNoCarouselPresenter : Presenter() {
  override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
    val context = parent.context
    val rootView = TextView(context, null, 0, R.style.PcdNoCarouselTextStyle)
    rootView.layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT)

    return Presenter.ViewHolder(rootView)
  }

  override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
    // Items must be Strings; any other item type makes this cast throw.
    val message = item as String
    val rootView = viewHolder.view as TextView
    rootView.text = message
  }

  override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    // Nothing to release
  }
}
