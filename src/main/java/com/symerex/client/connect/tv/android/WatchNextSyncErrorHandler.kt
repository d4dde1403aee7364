package com.symerex.client.connect.tv.android

import io.reactivex.rxjava3.functions.Consumer as ConsumerBase

class WatchNextSyncErrorHandler(val controller: WatchNextController) : ConsumerBase<Throwable> {
  override fun accept(throwable: Throwable) {
    // Failures are only logged; the controller is not disabled here.
    controller.logError("Syncing Watch Next row with recents failed", throwable)
  }
}
