/*
 * Casts each callback argument to Boolean? and stores it in inHomeStatus; any non-Boolean,
 * non-null argument throws ClassCastException.
 */
package com.symerex.client.connect.mobile.playback

import kotlin.jvm.internal.Lambda

internal class InHomeStatusUpdater(private val viewModel: MobilePlaybackViewModel) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(inHome: Any?) {
        val home = inHome as Boolean?
        viewModel.inHomeStatus.value = home
    }
}
