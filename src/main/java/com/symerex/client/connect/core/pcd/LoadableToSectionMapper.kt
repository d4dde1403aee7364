/*
 * Turns each loaded section into PCDCarouselData through toSectionModel. A null result or any
 * exception becomes an empty stream, because the non-null assertion is caught here.
 */
package com.symerex.client.connect.core.pcd

import app.sections.Section
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class LoadableToSectionMapper(private val model: CarouselModuleModel) : Function<Section, Any> {

    override fun apply(section: Section): Any {
        try {
            return Observable.just<Any>(CarouselModuleModel.toSectionModel(model, section)!!)
        } catch (e: Exception) {
            return ObservableEmpty.INSTANCE
        }
    }

}
