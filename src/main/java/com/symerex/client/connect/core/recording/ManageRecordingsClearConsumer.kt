/*
 * Empties the model's recordingsByType map whenever it receives a Disposable, which fits an
 * onSubscribe hook.
 */
package com.symerex.client.connect.core.recording

internal class ManageRecordingsClearConsumer(private val model: ManageRecordingsModel) :
    io.reactivex.rxjava3.functions.Consumer<io.reactivex.rxjava3.disposables.Disposable> {

    override fun accept(t: io.reactivex.rxjava3.disposables.Disposable) {
        model.recordingsByType.clear()
    }
}
