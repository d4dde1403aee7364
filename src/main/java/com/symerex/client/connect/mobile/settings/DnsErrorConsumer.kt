package com.symerex.client.connect.mobile.settings

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.util.AlertUtils
import io.reactivex.rxjava3.functions.Consumer

class DnsErrorConsumer<T : Any>(val fragment: DnsFragment) : Consumer<T> {
    override fun accept(error: T) {
        // On error the presenter is released and stopped, with both switches reset to off.
        fragment.presenter.release()
        fragment.localDnsSwitch.isChecked = false
        fragment.presenter.onStop()
        fragment.globalDnsSwitch.isChecked = false

        // The error value must be a Throwable for the alert to be shown.
        val throwable = error as Throwable
        AlertUtils.showDnsErrorAlert(R.string.get_dns_error_message, throwable, fragment.presenter)
    }
}
