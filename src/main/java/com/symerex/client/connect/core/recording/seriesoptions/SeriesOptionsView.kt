/*
 * Exposes the views for the options, empty, progress, error and retry states, plus four ways to
 * show text.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.view.View

interface SeriesOptionsView {

    val optionsView: View?
    val emptyView: View
    val progressView: View
    val errorView: View
    val retryView: View

    fun showSnackbar(text: String, message: String)
    fun showMessage(text: String)
    fun showDialog(title: String, message: String)
    fun showAlert(text: String, message: String)
}
