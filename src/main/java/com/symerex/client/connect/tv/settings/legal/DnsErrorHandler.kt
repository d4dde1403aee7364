/*
 * When loading the state fails, logs the cause, calls release and onStop on the controller, resets
 * both labels of the fragment to OFF and shows the load error alert.
 */
package com.symerex.client.connect.tv.settings.legal

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.AlertUtils
import io.reactivex.rxjava3.functions.Consumer

class DnsErrorHandler(val controller: DNSFragment): Consumer<Throwable> {
    override fun accept(e: Throwable)
    {
        // Only e.cause is logged, which may be null.
        EventHub.getInstance().error("DNS", "Error while calling get DNS API {}", e.cause)
        controller.dnsController.release()
        controller.localDnsSwitch.text = controller.textOFF
        controller.dnsController.onStop()
        controller.globalDnsSwitch.text = controller.textOFF
        AlertUtils.showDnsErrorAlert(R.string.get_dns_error_message, e, controller.dnsController)
    }
}
