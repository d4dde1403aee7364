package com.symerex.client.connect.tv.deeplink

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.FragmentNavigator
import io.reactivex.rxjava3.functions.Consumer

/**
 * Pops back to the first fragment and shows the deep linked content.
 */
class DeeplinkContentConsumer(private val handler: TVDeeplinkActionHandler) : Consumer<ContentData> {
  /**
   * Popping first makes the content screen sit directly above the first fragment instead of on top
   * of the current back stack.
   */
  override fun accept(content: ContentData) {
    (handler.mUIFragmentInterface as FragmentNavigator).popToFirstFragment(true)
    (handler.mUIFragmentInterface as FragmentNavigator).pushContent(content, null)
  }
}
