package com.symerex.client.connect.tv

import android.content.Context

import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import app.refresh.PeriodicRefreshTrigger
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.vending.VendingManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.LambdaObserver
import java.util.concurrent.TimeUnit

/**
 * Holds the services and fragments the TV screens are built with; only the context may be null.
 */
class TvDependencies(
  val vendingManager: VendingManager,
  val clientConfig: ClientConfig,
  val context: Context?,
  val tvController: TvControllerFragment,
  val bgPlaybackFragment: BackgroundPlaybackFragment
) {

  /**
   * Begins the periodic purchase refresh on the vending helper: every interval_sec seconds of the
   * client config's purchase_refresh_policy, PeriodicRefreshTrigger queries the purchases again and
   * reports the outcome (true when the refresh completed) to CallbackDispatcher kind 8, which
   * re-checks the content playing. Without a helper, or while a refresh is already running,
   * nothing happens.
   */
  fun start() {
    val refresher = vendingManager.helper ?: return
    if (refresher.subscription != null) return
    val intervalSec = clientConfig.getJsonObject("purchase_refresh_policy").optLong("interval_sec", 1800L)
    refresher.logger.info("Periodic Refresher: Starting Periodic Refresh every {} s", intervalSec)
    val observer = LambdaObserver<Long>(PeriodicRefreshTrigger<Any>(refresher, CallbackDispatcher(this, 8)),
      Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    refresher.subscription = observer
    Observable.interval(intervalSec, intervalSec, TimeUnit.SECONDS).subscribe(observer)
  }

  /** Ends the periodic purchase refresh that start() began, so a later login can start it again. */
  fun stop() {
    val refresher = vendingManager.helper ?: return
    refresher.subscription?.let { DisposableHelper.dispose(it) }
    refresher.logger.info("Periodic Refresher: Stopping Periodic Refresh")
    refresher.subscription = null
  }
}
