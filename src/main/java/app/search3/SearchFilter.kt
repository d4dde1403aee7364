/*
 * Rx predicate that keeps items the SearchModel accepts; each item is cast to ContentData, so any
 * other type throws ClassCastException.
 */
package app.search3

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.search.SearchModel
import io.reactivex.rxjava3.functions.Predicate

internal class SearchFilter<T : Any>(private val searchModel: SearchModel) : Predicate<T> {
    override fun test(t: T): Boolean {
        return searchModel.accepts(t as ContentData)
    }
}
