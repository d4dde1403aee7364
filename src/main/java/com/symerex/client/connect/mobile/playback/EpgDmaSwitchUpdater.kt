/*
 * A one-argument callback that ignores its argument and copies epgDmaManager.currentDma into the
 * view model's epgDmaSwitch value.
 */
package com.symerex.client.connect.mobile.playback

import com.symerex.client.connect.core.epg.EpgDmaManager
import kotlin.jvm.internal.Lambda

internal class EpgDmaSwitchUpdater(private val viewModel: MobilePlaybackViewModel, private val epgDmaManager: EpgDmaManager) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(any: Any?) {
        viewModel.epgDmaSwitch.value = epgDmaManager.currentDma
    }
}
