package presenters

import android.view.View
import app.seasons.ContentRowPresenter

/**
 * Focus listener put in front of a row view's own listener: a view gaining focus is remembered as
 * the one to focus again when playback rebinds the row, then [delegate] is told of the change.
 */
class FocusChangeWrapper(
    @JvmField val presenter: ContentRowPresenter<*, *>,
    @JvmField val delegate: View.OnFocusChangeListener?,
    @JvmField val kind: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            presenter.pendingFocusId = view.id
        }
        delegate?.onFocusChange(view, hasFocus)
    }
}
