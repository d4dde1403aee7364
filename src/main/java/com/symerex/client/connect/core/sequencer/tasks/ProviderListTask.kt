package com.symerex.client.connect.core.sequencer.tasks

import android.annotation.SuppressLint
import android.content.Context
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.DeferredTask
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.ott.ProviderListMapper
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.rest.CoreAPI
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleDefer
import io.reactivex.rxjava3.internal.operators.single.SingleMap
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The SequencerTask that fetches the provider lists.
 * In situations where the Super Aggregation Lineup is not in play,
 * it will simply mark itself as complete.
 */
class ProviderListTask(
    context: Context,
    val ottAppProvider: OttAppProvider
) : SequencerTask(context) {

    @SuppressLint("CheckResult")
    override fun execute() {
        EventHub.getInstance().debug(TAG, "Load Providers list")
        val coreServices: CoreAPI = (AppManager.getAppDependencies() as ConnectComponentImpl)
            .getMobiRestConnector()
            .coreServices
        val providersSource = SingleDefer(
            DeferredTask(
                3,
                coreServices,
                ottAppProvider
            ) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>
        ).subscribeOn(Schedulers.io())
        // Success and failure are routed to consumers bound to this task, so completion on the
        // load path is decided there, not here.
        SingleMap(providersSource, ProviderListMapper(ottAppProvider))
            .subscribe(ConsumerSingleObserver(ContentLoadConsumer(this), ErrorAlertConsumer(this)))

        // If the provider list isn't needed, complete the task.
        if (!hasBte2Lineup) {
            taskComplete()
        }
    }

    /**
     * Tied to the provider flag on the shared provider, so a second run is skipped once providers
     * have loaded.
     */
    override fun isCompleted(): Boolean =
         ottAppProvider.isProvidersLoaded

    private val hasBte2Lineup: Boolean

    /** Set once the task has reported its result. */
    private var finished = false

    /**
     * Whether the task is still waiting for the provider list, so the load consumers may still end it. Without a
     * bte2 lineup the task completes at once and waits for nothing: the list's late result, or its failure, is not
     * the start's.
     */
    val isActive: Boolean
        get() = hasBte2Lineup && !finished

    override fun onFinished() {
        finished = true
    }

    companion object {

        private const val TAG = "OttAppProvider"
    }

    init {
        // A missing or null "lineup" value falls back to an empty string, which never contains
        // "bte2".
        val superLineupId = if (isSuperAggregationSupported()) {
            (AppManager.getAppDependencies() as ConnectComponentImpl)
                .getClientConfig()
                .getRaw("lineup") as String? ?: ""
        } else {
            ""
        }
        // Computed once at construction; a later config change has no effect on this instance.
        hasBte2Lineup = superLineupId.contains("bte2")
    }
}
