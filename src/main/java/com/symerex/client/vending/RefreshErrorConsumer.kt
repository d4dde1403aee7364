/*
 * Handles a failed refresh by logging the error, flagging the state for another refresh, and
 * failing the refresh subject's subscribers.
 */
package com.symerex.client.vending

import io.reactivex.rxjava3.functions.Consumer

class RefreshErrorConsumer(private val refresher: VendingRefresher) : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    refresher.logger.error(
      "Refresher: Error during Refresh of OffersDataSource and Subscriptions: $e"
    )
    refresher.state.refreshState = VendingState.RefreshState.NEEDS_REFRESH
    refresher.refreshSubject?.onError(e)
  }
}
