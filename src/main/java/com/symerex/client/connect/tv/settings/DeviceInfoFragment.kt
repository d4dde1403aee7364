/*
 * Settings screen that inflates the about layout and has DeviceInfoPresenter fill it through a
 * DeviceInfoViewHolder.
 */
package com.symerex.client.connect.tv.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.presenters.DeviceInfoPresenter

import app.ui.content.DeviceInfoViewHolder

class DeviceInfoFragment : TvBaseFragment() {
    override fun getTitle() = "Device Info"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_about, container, false)
        val presenter = DeviceInfoPresenter()
        val viewHolder = DeviceInfoViewHolder(rootView)
        // The list requests focus before any data is bound to it.
        viewHolder.deviceInfoList.requestFocus()
        // Binding needs an activity; if there is none, the view is returned unbound.
        activity?.let { presenter.bindDeviceInfo(viewHolder, it) }

        return rootView
    }
}
