package com.symerex.client.connect.tv.deeplink

import com.symerex.client.connect.core.log.EventHub
import rx.CompletableSubscriber
import rx.Subscription

/**
 * Subscriber for a deep link completable that logs failures.
 * @param handler The TVDeeplinkActionHandler
 */
class DeeplinkSubscriber(private val handler: TVDeeplinkActionHandler) : CompletableSubscriber {
  /**
   * Success needs no action; only errors are reported.
   */
  override fun onCompleted() {

  }

  override fun onError(e: Throwable) {
    // Only logs the error; the user sees nothing.
    EventHub.getInstance().error(TVDeeplinkActionHandler::class.java.simpleName, "Deeplink failed with error: " + e)
  }

  override fun onSubscribe(d: Subscription) {

  }
}
