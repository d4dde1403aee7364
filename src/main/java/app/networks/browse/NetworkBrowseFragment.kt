/*
 * Shows a browse page for one network. readArguments stores the child screen config,
 * createContentProvider builds a NetworkPageModel from it, and createModulesFragment gives that
 * same provider to the nested tile fragment. screenConfig is lateinit, so readArguments must run
 * before createContentProvider reads it. The tile fragment builds a sticky title header and, once
 * its view exists, fetches network data to show an icon header, falling back to the text title on
 * error.
 */
package app.networks.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.networks.NetworkCallbacks
import com.symerex.client.connect.tv.modules.FullViewTitleFragment
import com.symerex.client.connect.tv.modules.FullViewTitleView
import com.symerex.client.connect.tv.modules.ModuleBaseFragment
import com.symerex.client.rest.RestUtil
import app.connect.component.ConnectComponentImpl
import app.modules.ModuleContentProvider

class NetworkBrowseFragment : ModuleBaseFragment() {
    lateinit var screenConfig: String

    override fun createModulesFragment(): FullViewTitleFragment {
        val frag = NetworkBrowseTileFragment()
        // The cast throws unless the base class's contentProvider is a NetworkPageModel; model is
        // lateinit and must be set here before onViewCreated reads it.
        frag.model = contentProvider as NetworkPageModel
        return frag
    }

    override fun createContentProvider(): ModuleContentProvider {
        // applicationContext is forced with !!, so this throws if the fragment has no context yet.
        return NetworkPageModel(
            (AppManager.appDependencies as ConnectComponentImpl).searchRepository,
            context?.applicationContext!!,
            networkId,
            networkTitle,
            screenConfig
        )
    }

    override fun readArguments() {
        super.readArguments()
        // A missing argument becomes an empty string, so the lateinit field is always set after
        // this call.
        screenConfig = arguments?.getString("child_screen_config") ?: ""
    }

    class NetworkBrowseTileFragment : FullViewTitleFragment() {
        lateinit var model: NetworkPageModel
        /**
         * Holds the pending network request so that a repeated onViewCreated or onDestroy can
         * cancel it.
         */
        private var networkDisposable: io.reactivex.rxjava3.disposables.Disposable? = null

        override fun createBrowseTitleView(
            inflater: LayoutInflater,
            parent: ViewGroup,
            bundle: Bundle?
        ): View {
            val stickyTitle = FullViewTitleView(context, true)
            // The same padding is used for top, right and bottom, while the left side uses the
            // title dimension.
            val padding: Int = resources.getDimensionPixelSize(R.dimen.browse_grid_padding_left_right)
            stickyTitle.setPadding(
                    resources.getDimensionPixelSize(R.dimen.title_padding_left),
                    padding,
                    padding,
                    padding
            )
            // The network callbacks below update the header through headerAdapter, so it must be
            // assigned here.
            headerAdapter = stickyTitle.viewAdapter
            return stickyTitle
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Disposing any earlier request stops two subscriptions from updating the header when
            // the view is recreated.
            networkDisposable?.dispose()
            // The repository's single is mapped through NetworkCallbacks.ERROR_LOGGER, and the
            // result arrives on the Android main thread, where the header views can be changed.
            networkDisposable = io.reactivex.rxjava3.internal.operators.single.SingleMap(
                AppManager.mainController
                    .networkRepository
                    .getNetworkSingle(model.providerNetworks),
                NetworkCallbacks.ERROR_LOGGER
            )
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object: io.reactivex.rxjava3.observers.DisposableSingleObserver<Any>() {
                    override fun onError(e: Throwable) {
                        EventHub.getInstance()
                            .error("NetworkBrowseAllTileViewFragment",
                                "Networks api Error " + RestUtil.diagnosticCode(e))
                        // On failure the header shows the model's plain title instead of an icon.
                        headerAdapter?.showTextTitle(model.getTitle())
                    }
                    override fun onSuccess(data: Any) {
                        // The cast throws if the mapped value is not ContentData; otherwise data
                        // is smart-cast for the showIcon call.
                        data as ContentData
                        headerAdapter?.showIcon(
                            data.subheading,
                            data.secondaryLabel,
                            model.getTitle()
                        )
                    }
                })
        }

        override fun onDestroy() {
            // Cancels a pending request so its callbacks no longer reach headerAdapter after the
            // fragment is destroyed.
            networkDisposable?.dispose()
            networkDisposable = null
            super.onDestroy()
        }
    }
}
