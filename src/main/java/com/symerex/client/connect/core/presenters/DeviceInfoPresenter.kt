package com.symerex.client.connect.core.presenters

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.BuildKonfig
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.DeviceUtils
import app.player.tracks.MediaEngineInfo
import app.flags.FeatureOverrides
import session.AppSession
import app.ui.content.DeviceInfoViewHolder

class DeviceInfoPresenter {

    /**
     * This assumes the app dependencies are an AppSession; any other type throws a
     * ClassCastException.
     */
    val strings = (AppManager.appDependencies as AppSession).strings()
    var infoRows: ArrayList<Pair<String, String>>? = null

    /**
     * Rebuilds the rows on every call. A divider decoration is added again on each call, so
     * repeated binds to the same list stack dividers.
     */
    fun bindDeviceInfo(viewHolder: DeviceInfoViewHolder, context: FragmentActivity) {
        if (AppManager.isTv()) {
            viewHolder.systemHeader.text = strings.getResolvedString(R.string.device_info)
        }

        val layoutManager = DeviceInfoLayoutManager(context)
        viewHolder.deviceInfoList.layoutManager = layoutManager
        val deviceInfoList = viewHolder.deviceInfoList
        deviceInfoList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        infoRows = ArrayList()
        val configurationService = (AppManager.appDependencies as AppSession).locationManager()
        val sessionManager = (AppManager.appDependencies as AppSession).profileManager()

        val appName = (AppManager.appDependencies as AppSession).strings().getResolvedString(R.string.app_name)
        val appVersion = ClientUtils.getAppVersionName(context)

        // When the app version differs from the configured reference version, ignoring case, both
        // are shown in one row; otherwise only the app version is shown. A missing reference
        // version compares as an empty string.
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

        val engineCode = MediaEngineInfo.code
        infoRows?.add(Pair(
            strings.getResolvedString(R.string.media_engine_version),
            "AndroidXMedia3/1.4.0"
        ))
        infoRows?.add(Pair(
            strings.getResolvedString(R.string.user_id),
            sessionManager.getActiveProfileId()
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
            sessionManager.getActiveProfileAccountId()
        ))

        FeatureOverrides.LocationDetection.check()

        infoRows?.add(Pair(
            strings.getResolvedString(R.string.home_dma),
            sessionManager.getActiveProfileRegion()
        ))

        // The adapter holds the same list instance, so later changes to infoRows show up after the
        // data is refreshed.
        viewHolder.deviceInfoList.adapter = DeviceInfoAdapter(context, infoRows)
    }
}
