package com.symerex.client.connect.tv.hpt.util

import android.net.Uri
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ImageSizeSubscriber
import com.symerex.client.connect.tv.hpt.ui.AdItem
import app.errors.ErrorCodeBuilder
import performance.PerformanceTask
import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Fresco subscriber for a hero ad's background image prefetch.
 *
 * Fires when the image pipeline resolves the prefetch (success) or gives up (failure). In both
 * cases the emitter is notified and the hero is emitted so the UI can present it.
 *
 * On success the size of the image is fetched and reported. On failure the ad's position in the
 * loaded ads list is recorded and the ad is reported as discarded through the ad logger.
 */
class HeroImagePrefetchSubscriber(
    private val heroItem: AdItem,
    private val heroAd: PerformanceTask,
    private val prefetcher: AdImagePrefetcher,
    private val emitter: SingleEmitter<AdItem>
) : BaseDataSubscriber<Void>() {

    /**
     * The hero is emitted right away. The size fetch started here reports later through
     * ImageSizeCallback and is not awaited.
     */
    override fun onNewResultImpl(dataSource: DataSource<Void>) {
        val hero = heroItem
        hero.wasClicked = true
        // Timing stops once the prefetch resolves, so the later size fetch is not included in the
        // measurement.
        this.heroAd.recordEnd()

        val imageUrlString = hero.thumbnailUrl.toExternalForm()
        val lineItemId = hero.lineItemId
        val callback = ImageSizeCallback(heroAd, prefetcher, imageUrlString, lineItemId)
        val uri = Uri.parse(imageUrlString)

        Fresco.getImagePipeline()
            .fetchEncodedImage(
                ImageRequest.fromUri(uri),
                null
            )
            .subscribe(ImageSizeSubscriber(callback), CallerThreadExecutor.getInstance())

        emitter.onSuccess(hero)
    }

    /**
     * Failure still calls onSuccess and never onError, so the combined hero/title stream keeps
     * going. The outcome travels in wasClicked instead.
     */
    override fun onFailureImpl(dataSource: DataSource<Void>) {
        val hero = heroItem
        EventHub.getInstance().debug(
            "AdImagePrefetcher",
            "Failed to prefetch hero image.." + hero.title
        )

        // indexOf gives -1 if the ad is not in the list. loadedAdsList must be set before this
        // runs, or the lateinit access throws.
        hero.position = prefetcher.loadedAdsList.indexOf(hero.adData)

        val infoErrorInfo = ErrorCodeBuilder("HPT")
        infoErrorInfo.subcode = 22
        prefetcher.adLogger.reportAdError(
            hero,
            "AD_DISCARDED",
            "Ad_tile_[TILE_POSITION]_is_discarded-Ad_will_not_be_shown_to_user_DISCARD: HPT Ad Image Load fail - Ad tile number [TILE_POSITION] could not load Image lineItemId:[LINE_ITEM_ID]",
            "AD_DISCARDED due to HPH Image loading failed",
            infoErrorInfo.describe()
        )
        hero.wasClicked = false
        emitter.onSuccess(hero)
    }
}
