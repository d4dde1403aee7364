/*
 * Shared multiview state: the EPG repository from the app's dependency graph, the published
 * channel list, which starts empty, and the current channel id that PlayableChannelSelector reads.
 */
package com.symerex.client.connect.tv.multiview.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.log.EventHub
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver

class MultiViewViewModel : ViewModel() {
    val epgDataLoader: EpgRepository
    val channels: MutableLiveData<List<MultiViewChannel>>
    /**
     * When null, the selector takes four recent channels instead of three.
     */
    var currentChannelId: String? = null

    var channelsObserver: ConsumerSingleObserver<*>? = null

    init {
        this.epgDataLoader =
            (AppManager.appDependencies as ConnectComponentImpl).epgManager
        this.channels = MutableLiveData(emptyList())
    }

    fun log(text: String) {
        EventHub.getInstance().debug("MultiViewViewModel", text)
    }
}
