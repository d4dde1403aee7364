/*
 * Marks the shared vending state as refreshing when the refresh chain is subscribed to.
 */
package com.symerex.client.vending

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class RefreshStartedConsumer<T>(private val refresher: VendingRefresher) : Consumer<Disposable> {
  override fun accept(disposable: Disposable) {
    refresher.state.refreshState = VendingState.RefreshState.REFRESHING
  }
}
