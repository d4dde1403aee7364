/*
 * Device info tab. It inflates fragment_about, wraps the view in a DeviceInfoViewHolder and has a
 * new DeviceInfoPresenter bind device info into it, using the host activity.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.content.DeviceInfoViewHolder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.presenters.DeviceInfoPresenter
import com.symerex.client.connect.mobile.BaseTabFragment

class AboutFragment : BaseTabFragment() {

    override fun getPageName() = "Device Info"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        val presenter = DeviceInfoPresenter()
        val viewHolder = DeviceInfoViewHolder(view)
        // When the fragment has no activity, nothing is bound and the layout is returned as
        // inflated.
        activity?.let { presenter.bindDeviceInfo(viewHolder, it) }
        return view
    }

    override fun onNavigateTo(tag: String?) {}
}
