/*
 * On each true signal that recents have changed, refreshes every carousel in the map at its stored
 * index and passes the callback on to CarouselRefresher; false is ignored.
 */
package app.pcd

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.pcd.PCDCarouselData
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Consumer

internal class RecentsChangeConsumer<T> constructor(
  private val carouselsByKey: HashMap<PCDCarouselData, Int>,
  private val refresher: CarouselRefresher,
  private val callback: BiConsumer<PCDCarouselData, Int>
) : Consumer<Boolean> {
  override fun accept(hasDataChanged: Boolean) {
    if (hasDataChanged!!) {
      EventHub.getInstance().info("PCDCarouselRefresher", "Recents have changed. Update!")
      // HashMap order is unspecified and each refresh runs asynchronously, so carousels may update
      // in any order.
      for ((carousel, index) in carouselsByKey) {
        EventHub.getInstance()
          .info("PCDCarouselRefresher", "Refreshing Carousel : {}", carousel.title)
        refresher.refreshCarousel(carousel, index, callback)
      }
    }
  }
}
