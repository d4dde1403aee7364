package com.symerex.client.connect.mobile.settings

import android.widget.CompoundButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class LocalDnsSwitchListener(val fragment: DnsFragment) : CompoundButton.OnCheckedChangeListener  {

    override fun onCheckedChanged(switch: CompoundButton?, isChecked: Boolean) {
        fragment.presenter.onStop()

        if (!isChecked) {
            // the global switch implies the local one, so clearing this switch clears it too
            fragment.globalDnsSwitch.isChecked = false
        }

        if (switch!!.isPressed) {
            MainScope().launch(Dispatchers.Main) { fragment.applyDnsSetting(isChecked) }
        }
    }
}
