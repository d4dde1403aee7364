package com.symerex.client.connect.core

/** The account's Do Not Sell choices: on this device (local) and for the whole account (global). */
data class DnsState(val isLocalDNSEnabled: Boolean, val isGlobalDNSEnabled: Boolean)
