/*
 * Picks a handler by kind: a login field passes focus to LoginView, while a presenter gaining
 * focus clears its rating focus and re-emits its current genre filter.
 */
package com.symerex.client.connect.mobile.login

import android.view.View
import android.widget.EditText
import app.tv.browse2.FilterListPresenter

class LoginFocusListener(val target: Any, val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, focused: Boolean) {
        // kind 0 handles a login text field, any other kind a filter list presenter
        when (kind) {
            0 -> LoginView.clearErrorOnFocusLost(target as EditText, view, focused)
            else -> {
                val presenter = target as FilterListPresenter
                if (focused) {
                    presenter.hasRatingFocus = false
                    val model = presenter.filterModel
                    // A null genreFilter emits nothing.
                    model.genreFilter?.let(model.genreSubject::onNext)
                }
            }
        }
    }
}
