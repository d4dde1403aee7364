/*
 * Maps one ad item to an observable that runs two Single sources on the io scheduler and merges
 * their results back into that same item through AdItemMerger.
 */
package com.symerex.client.connect.tv.hpt.util

import androidx.media3.exoplayer.b0_2
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.connect.tv.playback.PlaybackDispatcher
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.single.SingleCreate
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class AdPrefetchMapper(private val prefetcher: AdImagePrefetcher) : Function<AdItem, Observable<AdItem>> {

    // Hero and title images are prefetched in parallel and merged back into the same item.
    override fun apply(ad: AdItem): Observable<AdItem> {
        val heroImageEmitter = ad.let {
            SingleCreate<AdItem>(PlaybackDispatcher(5, it, prefetcher))
                .subscribeOn(Schedulers.io()).toObservable()
        }

        val titleImageEmitter = ad.let {
            SingleCreate<AdItem>(b0_2(it, 17) as io.reactivex.rxjava3.core.SingleOnSubscribe<AdItem>)
                .subscribeOn(Schedulers.io()).toObservable()
        }

        // Each source emits once, so combineLatest emits a single merged item after both finish.
        // An error from either source is replaced by ResetOnErrorMapper's output, which is the
        // item with hasTracked and wasClicked cleared.
        return Observable.combineLatest(heroImageEmitter, titleImageEmitter, AdItemMerger(ad))
            .onErrorResumeNext(ResetOnErrorMapper(ad))
    }
}
