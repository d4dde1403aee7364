/*
 * Copies the local and global flags of each DnsState onto the fragment's two switches; any input
 * that isn't a DnsState fails the cast.
 */
package com.symerex.client.connect.mobile.settings

import com.symerex.client.connect.core.DnsState
import io.reactivex.rxjava3.functions.Consumer

class DnsStatusConsumer<T : Any>(val fragment: DnsFragment) : Consumer<T> {
    override fun accept(input: T) {
        val localStatus = input as DnsState
        fragment.localDnsSwitch.isChecked = localStatus.isLocalDNSEnabled
        fragment.globalDnsSwitch.isChecked = localStatus.isGlobalDNSEnabled
    }
}
