package com.symerex.client.connect.tv

import android.content.Context

import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.vending.VendingManager
import io.reactivex.rxjava3.internal.disposables.DisposableHelper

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

  /** Ends the periodic purchase refresh that start() began, so a later login can start it again. */
  fun stop() {
    val refresher = vendingManager.helper ?: return
    refresher.subscription?.let { DisposableHelper.dispose(it) }
    refresher.logger.info("Periodic Refresher: Stopping Periodic Refresh")
    refresher.subscription = null
  }
}
