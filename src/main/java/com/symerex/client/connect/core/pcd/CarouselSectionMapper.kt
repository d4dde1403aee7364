/*
 * Maps each screen carousel to a loaded Section stream. First it records the carousel in
 * carouselsByKey. App carousels become a DataSourceSection built from the resolved data source.
 * Other carousels become an AdCarouselLoadable when the hasCarouselAds metadata flag is set, and a
 * CarouselSectionLoadable otherwise. The section's load() is then run, and the section is emitted
 * once load() completes.
 */
package com.symerex.client.connect.core.pcd

import app.connect.component.ConnectComponentImpl
import app.sections.DataSourceSection
import app.sections.Section
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

class CarouselSectionMapper(private val model: CarouselModuleModel, private val filterParams: LinkedHashMap<String, String>) : Function<Carousel, Any> {

    override fun apply(carousel: Carousel): Any {
        // Only the mandatory screen params go here; the caller's filterParams are passed to the
        // resolver separately.
        val params = model.getScreenParams()

        val key = carousel.name + carousel.path
        val contentType = model.carouselCache.resolveTemplate(carousel)

        val defaultRecordingGenre: String
        defaultRecordingGenre =
            if (carousel.metadata.containsKey("default_recording_genre"))
                carousel.metadata.get("default_recording_genre").toString()
            else ""

        // Stored before any section is built, because toSectionModel later looks the carousel up
        // by this key.
        model.carouselsByKey[key] = carousel

        val sectionModel: Section?
        if (model.carouselCache.isAppCarousel(carousel)) {
            val pair = PCDDataSourceResolver().resolveSource(carousel.path, params, filterParams, defaultRecordingGenre)
            // The page size is one more than max_items_in_featured_row; for example, 10 gives 11.
            pair?.let {
                ((it.first as ContentDataSource<*>?)?.setPageSize((AppManager.getAppDependencies() as ConnectComponentImpl).clientConfig.getInt("max_items_in_featured_row") + 1));
            }
            val contentSection =
                (pair?.first as ContentDataSource<*>?)?.let {
                    DataSourceSection(it, pair!!.second).apply {
                        this.label = key
                        this.subtitle = contentType
                    }
                }
            // A missing pair or data source gives no section, and the carousel produces nothing.
            if (contentSection == null) {
                EventHub.getInstance().info("CarouselModuleModel", "PCD section not supported: " + carousel.name)
            } else {
                EventHub.getInstance()
                    .info("CarouselModuleModel", "App data source recognized: " + carousel.name + " " + carousel.path)
            }
            sectionModel = contentSection
        } else {
            var hasAdContent: Boolean
            // parseBoolean is true only for "true", ignoring case; any other value, or no value,
            // gives a normal carousel section.
            hasAdContent = if (!StringUtils.isEmpty(carousel.metadata))
                java.lang.Boolean.parseBoolean(carousel.metadata["hasCarouselAds"]) else false

            if (hasAdContent) {
                // The key and content type must be set here because AdCarouselLoadable.load()
                // asserts both are non-null.
                sectionModel =
                    AdCarouselLoadable(carousel).apply {
                        this.sectionKey = key
                        this.contentType = contentType
                    }
            } else {
                EventHub.getInstance().info("CarouselModuleModel", "PCD provided data for section: " + carousel.name)
                sectionModel =
                    CarouselSectionLoadable(carousel).apply {
                        this.title = key
                        this.subtitle = contentType
                    }
            }
        }

        // A failing load() becomes an empty stream through EmptyOnErrorFunction, so one bad
        // carousel does not end the screen stream.
        return if (sectionModel == null) ObservableEmpty.INSTANCE else {
            val sectionStream = RxJavaInterop.toV3Completable(sectionModel.load())
                .andThen(Observable.just<Section>(sectionModel))
                .onErrorResumeNext(EmptyOnErrorFunction)
            // App data sources are loaded off the main thread
            if (model.carouselCache.isAppCarousel(carousel)) sectionStream.subscribeOn(Schedulers.io()) else sectionStream
        }
    }
}
