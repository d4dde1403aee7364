package com.symerex.client.connect.tv

import android.content.Context

import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import com.symerex.client.vending.VendingManager

/**
 * Holds the services and fragments the TV screens are built with; only the context may be null.
 */
class TvDependencies(
  val vendingManager: VendingManager,
  val clientConfig: ClientConfig,
  val context: Context?,
  val tvController: TvControllerFragment,
  val bgPlaybackFragment: BackgroundPlaybackFragment
)
