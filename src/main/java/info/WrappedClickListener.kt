package info

import android.view.View
import app.seasons.ContentRowPresenter

/**
 * Click listener put in front of a row view's own listener: the clicked view is remembered as the
 * one to focus when the row is bound again, then [delegate] handles the click.
 */
class WrappedClickListener(
    @JvmField val kind: Int,
    @JvmField val presenter: ContentRowPresenter<*, *>,
    @JvmField val delegate: View.OnClickListener?
) : View.OnClickListener {

    override fun onClick(view: View) {
        presenter.pendingFocusId = view.id
        delegate?.onClick(view)
    }
}
