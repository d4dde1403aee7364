/*
 * Holds the state of a movie detail screen and runs its network load. loadMovieDetails first
 * clears earlier results and disposes any running load. It then checks the network and builds a
 * MovieInfoModel from the screen arguments. The model is loaded on the io scheduler, and the
 * resulting ContentData reaches detailsResult through DetailsSingleObserver on the main thread.
 * recommendationsResult is only reset here and is filled by the separate consumers.
 */
package moviedetail

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.NetworkUtil
import app.deferred.RecordingLoaderSupplier
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable
import io.reactivex.rxjava3.internal.operators.single.SingleDefer
import loaders.DataResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class MovieDetailViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        @JvmField
        val sourceId = 0
    }
    /**
     * Typed wrappers of DataResult, so each LiveData carries a status, optional data and optional
     * cause.
     */
    class RecommendationsResult(status: DataRequestStatus, data: List<*>?, throwable: Throwable?) : DataResult<List<*>>(status, data, throwable)
    class MovieDetailResult(status: DataRequestStatus, data: ContentData?, throwable: Throwable?) : DataResult<ContentData>(status, data, throwable)

    /**
     * Handle of the running details load; it is replaced on each call and disposed on the next
     * call or in onCleared.
     */
    @JvmField
    var detailsSubscription: ConsumerSingleObserver<*>? = null
    @JvmField
    val recommendationsResult = MutableLiveData<RecommendationsResult?>()
    @JvmField
    val detailsResult = MutableLiveData<MovieDetailResult?>()

    fun loadMovieDetails(arguments: Bundle) {
        // stop any earlier load and clear out old details
        detailsSubscription?.let {
            DisposableHelper.dispose(it)
        }
        // setValue updates at once, so this has to run on the main thread; observers see null,
        // meaning nothing is loaded yet.
        detailsResult.setValue(null)
        recommendationsResult.setValue(null)

        val application = getApplication<Application>()
        // With no network, the load stops early and NETWORK_ERROR is posted, with no data and no
        // cause.
        if (!NetworkUtil.isNetworkAvailable(application)) {
            EventHub.getInstance().debug("NET003DEBUG", "a" + " loadMovieDetailInfo() network not available") // NON-NLS
            detailsResult.postValue(MovieDetailResult(DataRequestStatus.NETWORK_ERROR, null, null))
            return
        }

        // Any missing argument becomes an empty string, so the builder never gets a null for these
        // keys.
        val refId = arguments.getString("refid", "")
        val refType = arguments.getString("reftype", "")
        val permalink = arguments.getString("sharedid", "")
        val isSharedId = arguments.getBoolean("isFromHPTScreen", false)
        val configId = arguments.getString("externalProviderId", "")
        // A missing channel list becomes an empty list, so setChannelIds is still called, with no
        // ids.
        val channelIdsList: List<String>? = arguments.getStringArrayList("channelIdList") ?: emptyList()

        val infoModelBuilder = MovieInfoModel.Builder(refId, refType, permalink)
        infoModelBuilder.setSharedId(isSharedId)
        infoModelBuilder.configId = configId
        if (channelIdsList != null) {
            infoModelBuilder.setChannelIds(channelIdsList)
        }

        val infoModel = MovieInfoModel(infoModelBuilder)

        // do loading sequentially on the network thread
        val loadCompletable = RxJavaInterop.toV3Completable(infoModel.load())
        // SingleDefer asks the supplier for the source only when it is subscribed, which is after
        // the model's load has finished.
        val contentDataSingle = SingleDefer<ContentData>(RecordingLoaderSupplier(infoModel, 7) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<ContentData>>)
        val details = DetailsSingleObserver(this)
        // SingleDelayWithCompletable subscribes to the content single only once loadCompletable
        // completes. If the load fails, that error goes to onError and the content is never
        // requested. The work runs on io, and the result is delivered on the main thread.
        detailsSubscription = SingleDelayWithCompletable(contentDataSingle, loadCompletable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(ConsumerSingleObserver<ContentData>({ details.onSuccess(it) }, { details.onError(it) }))
    }

    /**
     * Disposes any load still running so it cannot post into a cleared model, and resets both
     * results.
     */
    override fun onCleared() {
        super.onCleared()
        detailsSubscription?.let {
            DisposableHelper.dispose(it)
        }
        detailsResult.setValue(null)
        recommendationsResult.setValue(null)
    }
}
