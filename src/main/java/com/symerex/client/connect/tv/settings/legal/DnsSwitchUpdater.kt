/*
 * Writes a loaded DnsState into the fragment's two labels, ON or OFF for each flag, then calls
 * release and onStop on the controller.
 */
package com.symerex.client.connect.tv.settings.legal

import com.symerex.client.connect.core.DnsState
import io.reactivex.rxjava3.functions.Consumer

class DnsSwitchUpdater(val controller: DNSFragment): Consumer<DnsState> {
    override fun accept(dns: DnsState)
    {
        controller.localDnsSwitch.text = if (dns.isLocalDNSEnabled) controller.textON else controller.textOFF
        controller.globalDnsSwitch.text = if (dns.isGlobalDNSEnabled) controller.textON else controller.textOFF
        controller.dnsController.release()
        controller.dnsController.onStop()
    }
}
