/*
 * Relays the single details load back into the view model's detailsResult. Success posts SUCCESS
 * with the content. Failure logs the error together with the current network state, then posts
 * DATA_ERROR with the cause, so observers of detailsResult see a result either way.
 */
package moviedetail

import android.app.Application
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.SingleObserver

class DetailsSingleObserver(@JvmField val viewModel: MovieDetailViewModel) : SingleObserver<ContentData> {

    override fun onSubscribe(d: Disposable) {
        // the subscription is not kept
    }

    override fun onSuccess(movie: ContentData) {
        viewModel.detailsResult.postValue(MovieDetailViewModel.MovieDetailResult(DataRequestStatus.SUCCESS, movie, null))
    }

    override fun onError(error: Throwable) {
        // The format call only fills in the %s; the error and the network flag are passed to debug
        // as further arguments.
        EventHub.getInstance().debug("NET003DEBUG",
            java.lang.String.format("error thrown during %s get details: {}, network available: {}",
                "a"), error, NetworkUtil.isNetworkAvailable(viewModel.getApplication<Application>()))

        viewModel.detailsResult.postValue(MovieDetailViewModel.MovieDetailResult(DataRequestStatus.DATA_ERROR, null, error))
    }
}
