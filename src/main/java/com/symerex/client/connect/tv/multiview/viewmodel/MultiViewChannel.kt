/*
 * Wraps one EPG channel for the multiview screen and exposes its program as observable content
 * data. loadProgramMetadata fetches programs on the IO scheduler, converts the delivered program
 * on the main thread and posts it; errors are only logged.
 */
package com.symerex.client.connect.tv.multiview.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class MultiViewChannel(
    val channel: EpgChannel
) {
    /**
     * Stays null until a program load succeeds, so observers must treat null as no metadata yet.
     */
    val contentData = MutableLiveData<ContentData?>(null)

    @SuppressLint("CheckResult")
    fun loadProgramMetadata() {
        EpgUtils.loadChannelPrograms(this.channel.channelId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ConsumerSingleObserver<Any>(
                {
                    val program = (it as ProgramKey).program
                    EventHub.getInstance()
                        .debug(
                            "MultiviewChannelVM",
                            "onProgramUpdated : " + program.name
                        )
                    val data = ContentDataFactory.fromProgram(program)
                    // Safe to set directly because observeOn delivered this callback on the main
                    // thread, which setValue requires.
                    this.contentData.value = data
                },
                {
                    // A failure leaves contentData at its previous value.
                    EventHub.getInstance()
                        .debug("MultiviewChannelVM", "Error loading program metadata: $it")
                }
            ))
    }
}
