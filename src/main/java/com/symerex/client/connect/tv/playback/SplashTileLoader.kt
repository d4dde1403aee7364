/*
 * Loads a marketing splash tile into a SimpleDraweeView. loadMarketingTiles reads size, animation
 * and polling values from resources into fields, maps the tile kind to a tile id and creates a
 * repository; loadTileFromRepository then fetches the tile list from the aggregator API on the io
 * scheduler, maps each item and hands the list to a listener on the main thread, with a fallback
 * on error. One shared instance comes from getInstance.
 */
package com.symerex.client.connect.tv.playback

import app.aggregator.AggregatorTileRepository
import android.content.res.Resources
import android.util.Base64
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DispatchingListener
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.models.SearchResultMapper
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import mediacore.TileFallbackFunc
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class SplashTileLoader {
    @JvmField var fadeInAnimation: Animation? = null
    @JvmField var fadeOutAnimation: Animation? = null
    @JvmField var pollingInterval: Int = 0
    @JvmField var tileHeight: Int = 0
    @JvmField var tileRepository: AggregatorTileRepository? = null
    @JvmField var tileStatusListener: rx.Subscription? = null
    @JvmField var tileWidth: Int = 0

    fun loadMarketingTiles(marketingTileKind: Int, splashTile: SimpleDraweeView) {
        val context = splashTile.getContext()
        val resources = context.getResources()

        tileWidth = resources.getInteger(R.integer.tv_splash_width)
        tileHeight = resources.getInteger(R.integer.tv_splash_height)
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.tv_fade_in)
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.tv_fade_out)
        pollingInterval = resources.getInteger(R.integer.tv_splash_polling_interval)

        var tileId: String? = null
        // Kinds 0, 1 and 2 map to tile ids; any other kind leaves tileId null, so the blank check
        // fails and no request is made, though the resource fields are still updated.
        when (marketingTileKind) {
            0 -> tileId = "anon-marketing-tiles"

            2 -> tileId = "inhome-marketing-tiles"

            1 -> tileId = "outofhome-marketing-tiles"
        }
        if (StringUtils.isNotBlank(tileId)) {
            val api = AppManager.mainController.getRestConnector().getNewService<AggregatorAPI>(AggregatorAPI::class.java)
            // A new repository is built on each call and must be set before
            // loadTileFromRepository, which force-unwraps it.
            tileRepository = AggregatorTileRepository(api)
            loadTileFromRepository(tileId, splashTile, resources)
        }
    }

    private fun loadTileFromRepository(tileKey: String?, splashTile: SimpleDraweeView, resources: Resources) {
        // A fade duration of 0 makes the image appear without Fresco's built-in fade.
        val hierarchy = GenericDraweeHierarchyBuilder(resources)
                .setFadeDuration(0)
                .build()
        splashTile.setHierarchy(hierarchy)
        val repository = tileRepository!!
        // The query parameters are Base64-encoded with flags 10, that is URL_SAFE plus NO_WRAP, so
        // the value is one line without '+' or '/'.
        val query = Base64.encodeToString(ClientUtils.buildQueryParams().toByteArray(), 10)
        val tileObservable = repository.api.getTile("epg_data", tileKey, query).flatMap(ContentDataMapper(6) as rx.functions.Func1<com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse.Tiles, rx.Observable<Any?>>)
                .map(SearchResultMapper(2)).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(DispatchingListener(1, this, splashTile) as rx.functions.Action1<List<Any?>>)
        // An error anywhere in the fetch or mapping switches to the Observable from
        // TileFallbackFunc, built with the same key and view.
        val fallback = TileFallbackFunc(1, tileKey, splashTile)
        // The returned subscription is not kept, so the load cannot be cancelled from here and
        // runs until it completes or fails.
        rx.Completable.fromObservable(tileObservable.onErrorResumeNext(fallback)).subscribe()
    }

    companion object {

        // singleton, returned by getInstance()
        @JvmField
        var instance: SplashTileLoader? = null

        @JvmStatic
        fun getInstance(): SplashTileLoader {

            // Created on the first call and reused afterwards.
            if (instance == null) {
                instance = SplashTileLoader()
            }
            return instance!!
        }
    }
}
