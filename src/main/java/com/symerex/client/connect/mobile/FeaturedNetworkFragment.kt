/*
 * Shows the Featured modules for one network. onCreate reads the network id and an optional child
 * screen config from the fragment arguments and builds a NetworkAggregatorModuleWrapper from them.
 * createContentSource then hands that wrapper to the FeaturedFragment base class. When an observer
 * was passed in, onCreate also fetches the network object for the wrapper's provider networks and
 * delivers it to that observer on the Android main thread.
 */
package com.symerex.client.connect.mobile

import android.os.Bundle
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.modules.models.ModulesLoader
import com.symerex.client.connect.core.networks.NetworkAggregatorModuleWrapper
import com.symerex.client.connect.core.networks.NetworkCallbacks
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import io.reactivex.rxjava3.observers.DisposableSingleObserver

/**
 * Stand-alone Featured tab dedicated to Network details page
 * (the observer defaults to null, so the system can build the fragment anew when it restores the page)
 */
class FeaturedNetworkFragment(observer: DisposableSingleObserver<Any>? = null) : FeaturedFragment() {

    private val observer: DisposableSingleObserver<Any>? = observer
    private val logTag = "FeaturedNetworkFragment"

    private lateinit var networkID: String
    /**
     * Because this is lateinit, createContentSource must not run before onCreate has built the
     * wrapper.
     */
    private lateinit var networkFeaturedNetworkModel: NetworkAggregatorModuleWrapper

    override fun getPageName(): String {
        return "DetailPage/Network/"
    }

    override fun createContentSource(): ModulesLoader {
        return networkFeaturedNetworkModel
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments become empty strings instead of failing.
        networkID = arguments?.getString("network") ?: ""
        val customConfig = arguments?.getString("child_screen_config") ?: ""

        // requires networkID from Args
        EventHub.getInstance().info(logTag, "Screen arguments: $arguments")
        networkFeaturedNetworkModel = NetworkAggregatorModuleWrapper(
            (AppManager.appDependencies as ConnectComponentImpl).getSearchRepository(),
            requireContext().applicationContext,
            networkID,
            customConfig)

        // notify network details screen
        observer?.apply {
            // SingleMap applies NetworkCallbacks.ERROR_LOGGER as the mapping function to the
            // network Single before the result is observed on the main thread. A fragment
            // recreated without an observer skips this step.
            SingleMap((AppManager.component as ConnectComponentImpl).networkConstantsProvider.get().getNetworkSingle(networkFeaturedNetworkModel.providerNetworks),
                    NetworkCallbacks.ERROR_LOGGER)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(observer)
        }
    }

}
