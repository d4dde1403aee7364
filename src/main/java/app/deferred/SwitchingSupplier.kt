/*
 * Builds the Rx sources for several data loads, with caseId choosing which captured object to
 * read. The loads are: related content for a season, the full recording list, creating a series
 * recording, program data for a series' upcoming recordings, a catch-up page sync, and a purchase
 * sync. get() returns an Observable, Single or Completable for the caller to subscribe to. The
 * last branch differs: it does its network and database work synchronously inside get() and
 * returns an already-filled Single. Any caseId not listed runs the purchase sync.
 */
package app.deferred

import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.ListToRecordingsMapper
import com.symerex.client.connect.core.recording.ProgramsMapper
import com.symerex.client.connect.core.recording.ProgramDataMapper
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.connect.core.recording.RecordingContentMapper
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingSyncRepository
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.SeriesRecordingHelper
import com.symerex.client.connect.core.recording.SeriesRecordingRule
import com.symerex.client.connect.core.util.TaskDispatcher
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.CreateSeriesRecording
import com.symerex.client.rest.data.PurchasedData
import com.symerex.client.rest.data.PurchasedResponse
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.constants.VendingConstants.PURCHASED_STATUS
import com.symerex.client.vending.error.VendingException
import app.catchup.CatchupPager
import app.catchup.ProgramsSupplier
import blocking.BlockingHelper
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Single
import purchase.ContentItem
import purchase.PurchaseSync
import retrofit2.HttpException
import java.io.IOException
import java.util.Collections
import io.reactivex.rxjava3.functions.Supplier

class SwitchingSupplier(val captured: Any?, val caseId: Int) : Supplier<Any?> {

    override fun get(): Any? {
        return when (caseId) {
            0 -> {
                val model = (this.captured as SeasonPresenter).model
                // seriesModel must be non-null here; otherwise the !! throws a
                // NullPointerException.
                val content = model.seriesModel!!.content
                model.relatedContentCache.loadRelated(content).toObservable()
            }
            1 -> {
                val api = (this.captured as RecordingSyncRepository).api!!
                // The API observable is converted to RxJava 3, and singleOrError makes it fail if
                // it emits no item or more than one.
                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                    api.api.getListAllRecording(
                        api.authToken,
                        api.activeProfileId,
                        api.statusFilter,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false
                    )
                ).singleOrError()
            }
            2 -> {
                val seriesRecordingRule = this.captured as SeriesRecordingRule
                EventHub.getInstance().debug(
                    RecordingManager.TAG,
                    "Create Series Recording: $seriesRecordingRule",
                    *arrayOf<Any>()
                )
                // The rule is logged, then expanded into channel infos and sent with the device id
                // as a single CreateSeriesRecording body.
                val rules = RecordingManager.createSeriesChannelInfos(seriesRecordingRule)
                val deviceId = DeviceUtils.getDeviceId(AppManager.appContext)
                val recording = CreateSeriesRecording(
                    seriesRecordingRule.seriesId,
                    RecordingManager.sourceTypes,
                    rules,
                    deviceId
                )
                val api = RecordingManager.api
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                    api.api.createSeriesRecordings(api.authToken, api.activeProfileId, recording)
                ).singleOrError()
            }
            3 -> {
                val seriesId = (this.captured as SeriesRecordingHelper).seriesId
                val list = RecordingUtils.getUpcomingEpisodeRecordings(seriesId)
                // The capacity of 10 is only an initial size; the list grows for any number of
                // recordings.
                val programIds = ArrayList<String>(10)
                var rec: Recording
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    rec = iterator.next()
                    programIds.add(rec.program_id)
                }
                // No ids yields an empty Observable without any request. Otherwise the ids go out
                // in chunks of 50, and each chunk is mapped to program responses and then program
                // data. HTTP errors are translated for ContentData, and the whole chain subscribes
                // on the io scheduler.
                return if (StringUtils.isEmptyCollection(programIds)) io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE else ObservableMap(
                    RecordingUtils.observeInChunks(
                        50,
                        programIds
                    )
                        .flatMap { ListToRecordingsMapper.apply(it as List<String>) as io.reactivex.rxjava3.core.Observable<ProgramResponse> }
                        .flatMap { ProgramsMapper.apply(it) as io.reactivex.rxjava3.core.Observable<Any> },
                    ProgramDataMapper
                )
                    .onErrorResumeNext(MobiErrorException.translateHttpExceptionObservable(ContentData::class.java))
                    .subscribeOn(Schedulers.io())
            }
            4 -> {
                val catchupPager = this.captured as CatchupPager
                // A zero lastSyncTime is replaced by now minus 12*60*60 (43200), so the query
                // below never starts from zero.
                if (catchupPager.lastSyncTime == 0L) {
                    catchupPager.lastSyncTime = catchupPager.now - 12 * 60 * 60
                }
                // On SDK levels below 26 with pages pending, ActionRunnable case 6 runs on the
                // main thread; this subscription is independent of the returned Completable.
                if (catchupPager.pendingPages() > 0 && Build.VERSION.SDK_INT < 26) {
                    io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(ActionRunnable(catchupPager, 6))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                }
                // arrayList is the shared window: TaskDispatcher receives it on success, and
                // SwitchingConsumer case 3 then reads and clears it.
                val arrayList = ArrayList<Any>()
                // Deferral makes ProgramsSupplier read source, queryKey and lastSyncTime at
                // subscription time rather than when get() runs. The results are gathered into one
                // list and delivered on the main thread.
                val observeOn = io.reactivex.rxjava3.internal.operators.observable.ObservableDefer<Any>(
                    Supplier { ProgramsSupplier(
                        catchupPager.source,
                        Collections.singletonList(catchupPager.queryKey),
                        catchupPager.lastSyncTime
                    ).get() as io.reactivex.rxjava3.core.ObservableSource<Any> }
                )
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                // doOnSuccess runs before downstream sees the list and doAfterSuccess runs after
                // it, so TaskDispatcher always precedes the SwitchingConsumer cleanup.
                val withDispatcher = io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess(
                    observeOn,
                    TaskDispatcher(2, catchupPager, arrayList)
                )
                val withConsumer = io.reactivex.rxjava3.internal.operators.single.SingleDoAfterSuccess(
                    withDispatcher,
                    SwitchingConsumer(3, catchupPager, arrayList)
                )
                // The Completable drops the list value and signals only completion or error.
                return io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle(withConsumer)
            }
            else -> {
                val purchaseSync = this.captured as PurchaseSync
                // Without an auth token or an active profile, nothing is fetched, the database and
                // cached fields stay as they are, and a Single of an empty list is returned.
                return if (purchaseSync.authController.getAuthToken() != null && purchaseSync.profileManager.activeProfileId != null) {
                    val databaseImpl = purchaseSync.database
                    val PurchaseSync_LOG = PurchaseSync.LOG
                    try {
                        val purchased = purchaseSync.api.getPurchased(
                            purchaseSync.authController.getAuthToken(),
                            purchaseSync.profileManager.activeProfileId,
                            "content",
                            null,
                            null,
                            null
                        )
                        // The response is used directly as a value, so the request completes on
                        // the thread that calls get().
                        val response = BlockingHelper.single(
                            purchased.single()
                        ) as PurchasedResponse?
                        PurchaseSync_LOG.info("got purchased offers")
                        // Old purchases are cleared only when a response with purchase_infos
                        // arrives. A null response leaves the stored purchases in place, and they
                        // are still read below.
                        if (response != null && response.purchase_infos != null) {
                            PurchaseSync_LOG.info("remove existing CONTENT purchases from db")
                            databaseImpl.clearPurchases()
                            databaseImpl.savePurchases(response.purchase_infos)
                        }
                    } catch (exception: HttpException) {
                        PurchaseSync_LOG.error(
                            "updateContentPurchases: get purchased response failed: ${exception.cause}"
                        )
                        // HTTP failures surface as a VendingException built from the error
                        // response.
                        throw VendingException(exception.response())
                    } catch (runtimeException: RuntimeException) {
                        // A RuntimeException wrapping an IOException is unwrapped and the
                        // IOException is thrown; any other RuntimeException propagates unchanged.
                        if (runtimeException.cause !is IOException) throw runtimeException
                        PurchaseSync_LOG.error(
                            "updateContentPurchases: get purchased response failed: ${runtimeException.cause}"
                        )
                        throw runtimeException.cause as IOException
                    }
                    // The map and SKU set are rebuilt from the database rather than the response,
                    // so they reflect whatever is stored after the optional refresh.
                    val purchaseInfos = purchaseSync.database.getPurchases()
                    val hashMap = HashMap<String, ContentItem>()
                    val hashSet = HashSet<String>()
                    val hashSet2 = HashSet<String>()
                    var purchaseData2: PurchasedData
                    val iterator2 = purchaseInfos.iterator()
                    while (iterator2.hasNext()) {
                        purchaseData2 = iterator2.next() as PurchasedData
                        val contentItem = ContentItem(purchaseData2)
                        val offerId = purchaseData2.offer_id
                        // For duplicate offer_id values, the last ContentItem wins.
                        hashMap[offerId] = contentItem
                        hashSet.add(offerId)
                        val str = purchaseData2.status
                        // The status matches the ACTIVE or CANCELED value ignoring case; only such
                        // purchases with a non-empty sku_ids list add to the SKU set.
                        val valueOf =
                            str.equals(
                                PURCHASED_STATUS.ACTIVE.value,
                                true
                            ) || str.equals(
                                PURCHASED_STATUS.CANCELED.value,
                                true
                            )
                        val arrayList2 = purchaseData2.sku_ids
                        if (valueOf && StringUtils.isNotEmpty(arrayList2)) {
                            hashSet2.addAll(arrayList2)
                        }
                    }
                    // Both fields are replaced together under the lock, so a reader holding the
                    // same lock sees the map and SKU set from one sync.
                    synchronized(purchaseSync.lock) {
                        purchaseSync.purchases = hashMap
                        purchaseSync.skuIds = hashSet2
                    }
                    Single.just(purchaseInfos)
                } else {
                    Single.just(Collections.emptyList<Any>())
                }
            }
        }
    }
}
