/*
 * Calls the fragment presenter's load. If load throws anything, it shows the DNS error alert with
 * set_dns_error_message.
 */
package com.symerex.client.connect.mobile.settings

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.util.AlertUtils

internal suspend fun DnsFragment.applyDnsSetting(isChecked: Boolean) {
  try {
    presenter.load()
  } catch (throwable: Throwable) {
    AlertUtils.showDnsErrorAlert(R.string.set_dns_error_message, throwable, presenter)
  }
}
