/*
 * Clears the model's carouselsByKey when the screen stream is subscribed, so each load starts from
 * an empty map.
 */
package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class CacheClearer(private val model: CarouselModuleModel) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        model.carouselsByKey.clear()
    }

}
