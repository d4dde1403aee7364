/*
 * Each emitted ContentData, whatever it holds, starts a refresh of every carousel in the map at
 * its stored index. CarouselRefresher later hands each reloaded carousel to the callback.
 */
package app.pcd

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.pcd.PCDCarouselData
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Consumer

/**
 * Refreshes all carousels when the recordings have been updated
 */
internal class RecordingsChangeConsumer<T> constructor(
  private val carouselsByKey: HashMap<PCDCarouselData, Int>,
  private val refresher: CarouselRefresher,
  private val callback: BiConsumer<PCDCarouselData, Int>
) : Consumer<ContentData> {
  override fun accept(data: ContentData) {
    EventHub.getInstance()
      .info("PCDCarouselRefresher", "Recordings have updated. Refresh UI...")

    // Refresh all the carousels
    for ((carousel, index) in carouselsByKey) {
      EventHub.getInstance()
        .info("PCDCarouselRefresher", "Refreshing Carousel: " + carousel.title)
      refresher.refreshCarousel(carousel, index, callback)
    }
  }
}
