package com.symerex.client.vending

import com.symerex.client.auth.ActionRunnable
import com.symerex.client.connect.core.profile.DispatchRunnable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import app.offers.OfferCache
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.refresh.OffersRequestMapper
import purchase.PurchaseSource

class VendingRefresher(
  val offersDataSource: OfferCache,
  val subscriptionsDataSource: PurchaseSource,
  val state: VendingState,
  val notifier: io.reactivex.rxjava3.functions.Action
) {

  val logger: Logger = LoggerFactory.getLogger(VendingManager::class.java)
  var refreshSubject: PublishSubject<Boolean>? = null
  var refreshObserver: Disposable? = null

  /**
   * Refresh the offers and subscriptions.
   */
  @Synchronized
  fun refresh(): Completable {
    logger.info("Refresher: Refresh Offers and Subscriptions is called")
    // Dispose the refresh call if one is ongoing when the refresh is requested
    this.refreshObserver?.run { dispose() }
    // The subject is reused across calls, so callers from overlapping refreshes all wait on the
    // same result.
    if (refreshSubject == null) {
      refreshSubject = PublishSubject.create<Boolean>()
    }
    // Set here as well as on subscribe, so the state changes even before the io scheduler runs the
    // chain.
    state.refreshState = VendingState.RefreshState.REFRESHING
    // Held before the chain starts: a refresh that ends at once clears the field on the io thread.
    val subject = refreshSubject

    this.refreshObserver = subscribeRefresh()

    // Completes only when the subject completes, or fails when it errors; any values it emits are
    // dropped.
    return subject?.ignoreElements() ?: Completable.complete()
  }

  private fun subscribeRefresh(): Disposable {
    // Refreshing indicates we have an in-flight request
    val refreshType = RefreshStartedConsumer<Disposable>(this)

    // Purchased products are fetched first, and the offers request is built from them.
    val productIds = subscriptionsDataSource.purchasedData!!
    return productIds
      .subscribeOn(Schedulers.io())
      .doOnSubscribe(refreshType)
      .flatMapCompletable(
        OffersRequestMapper<Any, Any>(this) as io.reactivex.rxjava3.functions.Function<Any?, io.reactivex.rxjava3.core.CompletableSource>
      )
      .doAfterTerminate(
        DispatchRunnable(this, 9)
      )
      .subscribe(
        ActionRunnable(this, 14),
        RefreshErrorConsumer(this)
      )
  }
}
