/*
 * Handles a DNS switch toggle: it stops the presenter, forces the local switch on when checking,
 * and applies the setting on the main thread only after a real press.
 */
package com.symerex.client.connect.mobile.settings

import android.widget.CompoundButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DnsSwitchListener(val fragment: DnsFragment) : CompoundButton.OnCheckedChangeListener  {

    override fun onCheckedChanged(switch: CompoundButton?, isChecked: Boolean) {
        fragment.presenter.onStop()

        if (isChecked) {
            // checking this switch also checks the local switch
            fragment.localDnsSwitch.isChecked = true
        }

        // Setting isChecked in code does not set the pressed state, so only a user tap reaches
        // applyDnsSetting.
        if (switch!!.isPressed) {
            MainScope().launch(Dispatchers.Main) { fragment.applyDnsSetting(isChecked) }
        }
    }
}
