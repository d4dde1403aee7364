/*
 * Receives ProgramKey values from an Rx stream and navigates the fragment's activity to the
 * program's content page through DeepLinkUrls.
 */
package com.symerex.client.connect.mobile.epg

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.ProgramKey
import app.deeplink.DeepLinkUrls
import io.reactivex.rxjava3.functions.Consumer

class ProgramConsumer<T : Any>(private val fragment: LiveContainerFragment) : Consumer<T> {
    override fun accept(program: T) {
        // The generic T is cast to ProgramKey, so emitting any other type throws
        // ClassCastException.
        val key = program as ProgramKey
        DeepLinkUrls.navigateToContent(
            fragment.activity,
            ContentDataFactory.fromProgram(
                key.program
            ), null
        )
    }
}
