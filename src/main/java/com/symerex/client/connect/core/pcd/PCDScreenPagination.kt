/*
 * Turns repeated PCDScreenLoader calls into a Flowable. Each page is loaded synchronously,
 * stripped of carousels that CarouselSupport rejects, and emitted, and its page cursor feeds the
 * next request. The stream completes after a page whose cursor has no value, and the first failure
 * is emitted as an error and ends the loop.
 */
package com.symerex.client.connect.core.pcd

import carousel.CarouselSupport
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.StringUtils

/**
 * Loads all pages for the target screen [screenName], with a configured page length of items in
 * each call.
 */
class PCDScreenPagination(
  val loader: PCDScreenLoader,
  val screenName: String,
  val includeAdDetails: Boolean
) : io.reactivex.rxjava3.core.FlowableOnSubscribe<com.symerex.client.rest.data.Screen> {

  override fun subscribe(emitter: io.reactivex.rxjava3.core.FlowableEmitter<com.symerex.client.rest.data.Screen>) {
    emitter.serialize()
    var firstPage = true
    var pageCursor: String? = null
    while (true) {
      try {
        val screen = loader.loadScreen(screenName, pageCursor, firstPage, includeAdDetails)
        // Remove unsupported carousels.
        if (screen.carousels?.isNotEmpty() == true) {
          screen.carousels = screen.carousels?.filter {
            CarouselSupport.isCarouselSupported(it)
          }
        }
        pageCursor = screen.pageCursor
        // Cleared after the first success, so only the initial request can use the loader's backup
        // response.
        firstPage = false
        emitter.onNext(screen)
      } catch (t: Throwable) {
        EventHub.getInstance().error("v",
          "Error while loading Screen for page {}", pageCursor)
        emitter.onError(t)
        return
      }
      if (!StringUtils.hasValue(pageCursor)) {
        emitter.onComplete()
        EventHub.getInstance().info("v", "PCD Screen Pagination Complete")
        return
      }
    }
  }
}
