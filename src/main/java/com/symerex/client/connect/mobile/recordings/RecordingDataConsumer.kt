/*
 * Receives an Optional emitted by a stream. It either stores the wrapped ContentData on the
 * details fragment or, when the Optional is empty, shows the fragment's recording-not-found alert.
 */
package com.symerex.client.connect.mobile.recordings

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.Optional
import io.reactivex.rxjava3.functions.Consumer

public class RecordingDataConsumer<T>(private val fragment: RecordingDetailsFragment) : Consumer<Any> {

    override fun accept(t: Any) {
        val value = t as Optional<*>
        if (value is Optional.Some<*>) {
            fragment.contentData = value.value as ContentData
        } else {
            fragment.showRecordingNotFoundAlert()
        }
    }

}
