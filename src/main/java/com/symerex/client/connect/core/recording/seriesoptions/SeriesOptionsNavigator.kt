/*
 * Screen-state callbacks the presenter uses for loading, error and content.
 */
package com.symerex.client.connect.core.recording.seriesoptions

interface SeriesOptionsNavigator {
    fun showLoading()
    fun showError()
    fun showContent()
    fun hideLoading()
}
