/*
 * Builds the device information rows and binds them to a RecyclerView. bindDeviceInfo sets the
 * header on TV only, then installs a layout manager and divider. It fills infoRows in a fixed
 * order: version, media engine, user id, device id, product name, account id and home region.
 * Labels come from the network config of appDependencies, which must be a ConnectComponentImpl or
 * the casts throw ClassCastException.
 */
package com.symerex.client.connect.core.presenters

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.BuildKonfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.DeviceUtils
import app.flags.FeatureOverrides
import app.connect.component.ConnectComponentImpl
import app.ui.content.DeviceInfoViewHolder

class DeviceInfoPresenter {

    /**
     * Resolved at construction, so AppManager.appDependencies must be set before this presenter is
     * created.
     */
    val strings = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    var infoRows: ArrayList<Pair<String, String>>? = null

    fun bindDeviceInfo(viewHolder: DeviceInfoViewHolder, context: FragmentActivity) {
        if (AppManager.isTv()) {
            viewHolder.systemHeader.text = strings.getResolvedString(R.string.device_info)
        }

        val layoutManager = DeviceInfoLayoutManager(context)
        viewHolder.deviceInfoList.layoutManager = layoutManager
        val deviceInfoList = viewHolder.deviceInfoList
        deviceInfoList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Replaced on each call so rows from an earlier binding do not pile up.
        infoRows = ArrayList()
        val configurationService = (AppManager.appDependencies as ConnectComponentImpl).getLocationProvider()
        val sessionManager = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager()

        val appName = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().getResolvedString(R.string.app_name)
        val appVersion = ClientUtils.getAppVersionName(context)

        // A missing build config entry counts as empty. When it differs from the app version,
        // ignoring case, one row shows both, such as "2.1.0 / 2.0.9". Otherwise only the app
        // version is shown.
        if (!appVersion.equals(BuildKonfig.config["jira_version"] ?: "", ignoreCase = true)) {
            infoRows?.add(Pair(
                strings.getResolvedString(R.string.app_and_ref_version),
                "$appVersion / ${BuildKonfig.config["jira_version"] ?: ""}"
            ))
        } else {
            infoRows?.add(Pair(
                strings.getResolvedString(R.string.app_version),
                appVersion
            ))
        }

        infoRows?.add(Pair(
            strings.getResolvedString(R.string.media_engine_version),
            "AndroidXMedia3/1.4.0"
        ))
        infoRows?.add(Pair(
            strings.getResolvedString(R.string.user_id),
            sessionManager.activeProfileId
        ))
        infoRows?.add(Pair(
            strings.getResolvedString(R.string.device_id),
            DeviceUtils.getDeviceId(context)
        ))
        infoRows?.add(Pair(
            strings.getResolvedString(R.string.product_name),
            appName
        ))
        infoRows?.add(Pair(
            strings.getResolvedString(R.string.account_ID),
            sessionManager.activeProfileAccountId
        ))

        FeatureOverrides.LocationConfig.checkLocationDetectionOverride()

        // A null region is shown as an empty value.
        infoRows?.add(Pair(
            strings.getResolvedString(R.string.home_dma),
            sessionManager.activeProfileRegion ?: ""
        ))

        // Set last, once all rows are in the list.
        viewHolder.deviceInfoList.adapter = DeviceInfoAdapter(context, infoRows)
    }
}
