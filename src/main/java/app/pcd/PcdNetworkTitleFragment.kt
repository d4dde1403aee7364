/*
 * Title fragment for a network screen. It reads the network id and screen title from its
 * arguments, fetches that network, converts it to ContentData and shows the network icon in the
 * title view. If the request fails, it falls back to a plain text title.
 */
package app.pcd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.connect.component.ConnectComponentImpl
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.modules.FullViewTitleView
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class PcdNetworkTitleFragment : PcdTitleFragment() {

    private lateinit var networkId: String
    private lateinit var screenTitle: String
    private var networkDisposable: Disposable? = null

    override fun onInflateTitleView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val titleView = FullViewTitleView(context, true)
        applyTitlePadding(titleView)
        // The adapter is stored before onViewCreated starts the request, so the result callbacks
        // have an adapter to update.
        titleViewAdapter = titleView.viewAdapter
        return titleView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Request the network data for the selected screen and show its icon in the title bar
        networkId = arguments?.getString("network") ?: ""
        screenTitle = arguments?.getString("screen_title") ?: ""

        // Missing arguments become empty strings; with no network id no request is made, and this
        // code sets neither an icon nor a text title.
        if (StringUtils.hasText(networkId)) {
            // Disposes a request from an earlier view of this fragment, so two results cannot both
            // update the title.
            networkDisposable?.dispose()
            // Results move to the main thread because both adapter calls update views.
            networkDisposable = ((AppManager.component as ConnectComponentImpl).networkConstantsProvider.get().getNetworkSingle(networkId) as io.reactivex.rxjava3.core.Single<NetworkData>)
                .map(NetworkDataMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { contentData ->
                        titleViewAdapter?.showIcon(
                            contentData.subheading,
                            contentData.secondaryLabel, screenTitle)

                    },
                    Consumer { error ->
                        EventHub.getInstance().error(
                            "PCDNetworkTitleViewFragment", "Networks api Error " + RestUtil.diagnosticCode(error)
                        )
                        titleViewAdapter?.showTextTitle(screenTitle)
                    }
                )
        }
    }

    override fun onDestroy() {
        // Disposing here stops a pending request from updating the title after the fragment is
        // destroyed.
        networkDisposable?.dispose()
        networkDisposable = null
        super.onDestroy()
    }
}
