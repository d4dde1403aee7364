package app.pcd

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.pcd.PCDCarouselData
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Consumer

/**
 * Receives the content from a single carousel and updates the contents of the carousel in its UI
 */
internal class CarouselDataConsumer<T> constructor(
    private val carouselIndex: Int,
    private val carousel: PCDCarouselData,
    private val onLoaded: BiConsumer<PCDCarouselData, Int>
) : Consumer<List<T>> {
    override fun accept(content: List<T>) {
        // The carousel's contents are replaced before the callback runs, so the callback already
        // reads the new list.
        carousel.contentDataList = content as List<com.symerex.client.connect.core.datasources.ContentData>

        // Notify the callback which will allow the fragment to update the updated carousel in its UI
        onLoaded.accept(carousel, carouselIndex)

        EventHub.getInstance()
            .info("PCDCarouselRefresher", "Loaded data count {}", content.size)
    }
}
