/*
 * Posts a non-empty recommendations list to the view model as a SUCCESS result; when
 * StringUtils.hasItems rejects the list, nothing is posted.
 */
package moviedetail

import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Consumer

class RecommendationsConsumer<T : Any>(@JvmField val viewModel: MovieDetailViewModel) : Consumer<T> {
    override fun accept(t: T) {
        // The item must be a List, or the cast throws a ClassCastException.
        val recommendations = t as List<*>
        if (StringUtils.hasItems(recommendations)) {
            viewModel.recommendationsResult.postValue(MovieDetailViewModel.RecommendationsResult(DataRequestStatus.SUCCESS, recommendations, null))
        }
    }
}
