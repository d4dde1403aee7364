package com.symerex.client.connect.tv.deeplink

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.FragmentNavigator
import app.zaldafen.PlaybackLauncher
import io.reactivex.rxjava3.functions.Consumer

/**
 * Pops back to the first fragment, hides the UI and starts playback of the deep linked content.
 */
class DeeplinkPlayConsumer(private val handler: TVDeeplinkActionHandler) : Consumer<ContentData> {
  override fun accept(content: ContentData) {
    (handler.mUIFragmentInterface as FragmentNavigator).popToFirstFragment(true)
    (handler.mUIFragmentInterface as FragmentNavigator).hideUI()
    // Content airing now skips history.
    val skipHistory = content.isAiringNow
    // Playback starts after the stack is popped and the UI is hidden, so it plays over a clean
    // screen.
    PlaybackLauncher.playContent(content, handler.mUIFragmentInterface, handler.uiActionHandler, skipHistory)
  }
}
