package app.search3

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.search.SearchModel
import io.reactivex.rxjava3.functions.Predicate

/**
 * Predicate that keeps only items the search model accepts; every element must be a ContentData.
 */
internal class SearchFilter<T>(private val searchModel: SearchModel) : Predicate {
    override fun test(t: Any?): Boolean {
        return SearchModel.a(searchModel, t as ContentData)
    }
}
