/*
 * Shows the parental control options page. onViewCreated labels the restrict-content switch with a
 * string resolved through the network config. It presets the switch from the active profile's
 * parental_control_enabled flag and attaches click handlers to the switch, the change-PIN text and
 * the forgot-PIN text. Each handler is built from this fragment plus an int argument.
 */
package com.symerex.client.connect.mobile.parental

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.media3.ui.g_2
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.rest.data.Profile
import app.connect.component.ConnectComponentImpl
import actions.ActionClickListener

class ParentalControlOptionFragment : BaseTabFragment() {

    /**
     * Navigation actions are ignored on this page.
     */
    override fun onNavigateTo(action: String) {}

    override fun getPageName(): String = "Parental Controls"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_parental_control_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each !! throws if the layout lacks the id, so these ids must stay in the inflated
        // layout.
        val restrictedMatureContentSwitch: Switch = view.findViewById(R.id.restricted_mature_content_switch)!!
        val changePinTxtView: TextView = view.findViewById(R.id.change_pin_txt)!!
        val forgotPinTxtView: TextView = view.findViewById(R.id.forgot_pin_txt)!!

        val appComponent = AppManager.appDependencies as ConnectComponentImpl
        restrictedMatureContentSwitch.setText(appComponent.getNetworkConfig().getResolvedString(R.string.restrict_content_text))

        val profileManager = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager()
        val activeProfile: Profile? = profileManager.activeProfile
        // With no active profile, the switch keeps whatever checked state the layout gives it.
        if (activeProfile != null) {
            restrictedMatureContentSwitch.setChecked(activeProfile.account.parental_control_enabled)
        }
        // This handler receives the switch itself as well as the fragment.
        restrictedMatureContentSwitch.setOnClickListener(ActionClickListener(3, this, restrictedMatureContentSwitch))

        changePinTxtView.setOnClickListener(SeriesOptionsClickListener(this, 5))

        forgotPinTxtView.setOnClickListener(g_2(this, 9))
    }
}
