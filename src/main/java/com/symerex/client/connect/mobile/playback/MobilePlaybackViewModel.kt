/*
 * Exposes in-home status and the EPG DMA switch as LiveData for the playback screen. Both are fed
 * by Rx streams that start in init and stop in onCleared.
 */
package com.symerex.client.connect.mobile.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.media.postroll.NextEpisodeLoader
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class MobilePlaybackViewModel : ViewModel() {

    val inHomeStatus = MutableLiveData<Boolean>()
    val epgDmaSwitch = MutableLiveData<EpgDmaManager.EpgDmaSwitch>()

    private var inHomeSubscription: Subscription? = null
    private var ipLocationSubscription: Subscription? = null

    init {
        val profileManager = (AppManager.component as ConnectComponentImpl).profileManager
        val ipLocationProvider = (AppManager.component as ConnectComponentImpl).locationProvider
        val epgDmaManager = (AppManager.component as ConnectComponentImpl).epgDmaManager

        NextEpisodeLoader()

        // observeOn moves delivery to the main thread, which setting LiveData.value requires.
        inHomeSubscription = profileManager
            .getInHomeStatusChangedPublisher()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { inHome -> inHomeStatus.value = inHome }

        ipLocationSubscription = ipLocationProvider
            .dmaCache
            .observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { dma -> epgDmaSwitch.value = epgDmaManager.getDmaSwitch(dma) }
    }

    override fun onCleared() {
        super.onCleared()

        // Unsubscribing stops the streams from writing into LiveData after the view model is gone.
        // Nulling the fields makes a repeat call harmless.
        inHomeSubscription?.unsubscribe()
        inHomeSubscription = null

        ipLocationSubscription?.unsubscribe()
        ipLocationSubscription = null
    }

}
