/*
 * Turns a failed recommendations request into a DATA_ERROR result, posted with the cause, and
 * prints the stack trace.
 */
package moviedetail

import com.symerex.client.connect.core.util.DataRequestStatus
import io.reactivex.rxjava3.functions.Consumer

class DetailsErrorConsumer(@JvmField val viewModel: MovieDetailViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.recommendationsResult.postValue(MovieDetailViewModel.RecommendationsResult(DataRequestStatus.DATA_ERROR, null, t))
        t.printStackTrace()
    }
}
