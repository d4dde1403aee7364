/*
 * Reports any error from the Watch Next sync through the controller, with a fixed message and the
 * throwable.
 */
package com.symerex.client.connect.tv.android

import io.reactivex.rxjava3.functions.Consumer

class WatchNextSyncErrorHandler(val controller: WatchNextController) : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    controller.logError("Syncing Watch Next row with recents failed", throwable)
  }
}
