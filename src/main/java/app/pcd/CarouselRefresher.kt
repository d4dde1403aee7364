/*
 * Reloads one carousel. It resolves the data source from the carousel's path and the two parameter
 * maps, loads it on the IO scheduler, collects the items on the main thread and trims the list to
 * the configured limit plus one. CarouselDataConsumer stores the result on the carousel and calls
 * back with the carousel and its index, and CarouselErrorConsumer only logs failures, including an
 * unresolvable source.
 */
package app.pcd

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDDataSourceResolver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.schedulers.Schedulers

class CarouselRefresher(
    private val paramsMap: LinkedHashMap<String, String>,
    private val screenParams: LinkedHashMap<String, String>
) {
    /**
     * Reloads the content of the carousel from its data source
     *
     *  @param carousel The carousel to be refreshed
     *  @param index the index of the carousel in its row
     *  @param error the callback that receives the refreshed carousel
     */
    fun refreshCarousel(
        carousel: PCDCarouselData,
        index: Int,
        error: BiConsumer<PCDCarouselData, Int>
    ) {
        val cConfig =
            (AppManager.getAppDependencies() as ConnectComponentImpl).getClientConfig()
        // Example: a configured value of 10 keeps at most the first 11 items.
        val featuredItemLimit = cConfig.getInt("max_items_in_featured_row") + 1
        val resolver = PCDDataSourceResolver()


        // A null result means no source exists for this path; it becomes an error stream below so
        // both cases reach the same subscription.
        val resolvedSource = resolver.resolveSource(
            carousel.path, paramsMap, this.screenParams,
            carousel.defaultRecordingGenre
        )
        val loadStream: Observable<out Any>
        if (resolvedSource != null) {
            val dataSource = resolvedSource.first as ContentDataSource<*>
            loadStream = dataSource.load(resolvedSource.second)
        } else {
            loadStream = Observable.error<Any>(
                Throwable(
                    "Data Source could not be created for the carousel " +
                            carousel.title
                )
            )
        }

        // toList emits only when the load stream completes, so a stream that never completes never
        // updates the carousel.
        val itemLimitStream = loadStream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toList()
            .flatMap(
                LimitListMapper<Any, Any>(
                    featuredItemLimit
                )
            )

        val consumer = CarouselDataConsumer<Any>(index, carousel, error)
        val errorConsumer = CarouselErrorConsumer<Any>(carousel)
        // The error parameter reaches CarouselDataConsumer, so it receives the loaded carousel and
        // its index; failures only reach the logging consumer.
        itemLimitStream.subscribe(consumer, errorConsumer)
    }
}
