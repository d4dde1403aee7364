package com.symerex.client.connect.core.recording.seriesoptions

/** Told when the channel selection of the series options changes. */
interface SeriesOptionsCallback {
    fun onSelectionChanged()
}
