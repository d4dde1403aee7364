package menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mainmenu.TvBaseFragment
import app.ui.content.DeviceInfoViewHolder
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.presenters.DeviceInfoPresenter

/** TV about screen: the device information, bound as on mobile while attached. */
class AboutFragment : TvBaseFragment() {

    override fun getTitle() = "Device Info"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        activity?.let { DeviceInfoPresenter().bindDeviceInfo(DeviceInfoViewHolder(view), it) }
        return view
    }
}
