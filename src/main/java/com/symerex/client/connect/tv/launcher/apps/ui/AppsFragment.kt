/*
 * Hosts the launcher's apps screen. It binds to the LaunchItemsManager service on create, nests a
 * BrowseAllFragment that shows rowsAdapter, and rebuilds that adapter's rows when the service
 * connects or a local APP_LIST_INVALIDATED broadcast arrives. Loading fetches launch items on the
 * io scheduler. On the main thread it then drops blacklisted packages, pulls out featured apps in
 * their configured order, sorts the rest and splits them into rows of four. Clicks go to
 * ItemClickListener, which reads launchItemsManager and stringProvider from this fragment.
 * onDestroy releases the binding, the receiver and any pending load.
 */
package com.symerex.client.connect.tv.launcher.apps.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.tv.launcher.apps.LaunchItem
import com.symerex.client.connect.tv.launcher.apps.LaunchItemComparator
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import app.mainmenu.TvBaseFragment
import app.connect.component.ConnectComponentImpl
import app.ui.rows.ContentTypeMapper
import rx.Observable
import rx.schedulers.Schedulers
import app.tv.browse2.InlineRowPresenter
import rx.Subscription
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import rx.android.schedulers.AndroidSchedulers
import app.tv.details.BrowseAllFragment

class AppsFragment : TvBaseFragment() {
    /**
     * True only after bindService succeeded and until onDestroy unbinds, so unbindService is never
     * called for a failed bind.
     */
    var bound: Boolean = false
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; loads and launch
     * recording are skipped while it is null.
     */
    var launchItemsManager: LaunchItemsManager? = null
    val stringProvider = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
    val presenter = AppItemLeanbackPresenter()
    /**
     * Created in onCreate, before onViewCreated hands it to the nested fragment, so every later
     * load updates the adapter that fragment displays.
     */
    var rowsAdapter: ArrayObjectAdapter? = null
    /**
     * Kept so a new load or onDestroy can cancel a pending one before its result reaches the rows.
     */
    var loadSubscription: Subscription? = null
    val itemClickListener = ItemClickListener(this)

    /**
     * Registered only after the service connects, because loadApps does nothing without
     * launchItemsManager.
     */
    val appBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            EventHub.getInstance().debug(TAG, "Received App Invalidation Broadcast")
            loadApps()
        }
    }

    override fun getScreenName(): String {
        return SCREEN_NAME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rowPresenter = InlineRowPresenter(RecyclerView.RecycledViewPool())
        val selector = ClassPresenterSelector()
        selector.addClassPresenter(ListRow::class.java, rowPresenter)

        checkNotNull(selector)
        rowsAdapter = ArrayObjectAdapter(selector)

        // BIND_AUTO_CREATE starts the service if it is not running, and the result is kept so
        // onDestroy unbinds only a successful bind.
        bound = context!!.bindService(Intent(
                context, LaunchItemsManager::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Fragment container view
        return inflater.inflate(R.layout.module_container_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadSubscription?.unsubscribe()
        // The receiver is unregistered here as well, because the service may still be connected
        // when the fragment is destroyed.
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(appBroadcastReceiver) }
        if (bound) {
            context?.unbindService(serviceConnection)
            bound = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        childFragmentManager.let {
            // The tag check stops a recreated fragment from adding a second browse fragment when
            // the child manager has already restored one.
            if (it.findFragmentByTag("LeanbackAppsFragment") == null) {
                val bf = BrowseAllFragment()
                val title = stringProvider.getResolvedString(R.string.apps_menu)
                bf.title = title
                bf.adapter = rowsAdapter
                bf.onItemViewClickedListener = itemClickListener
                it.beginTransaction().replace(R.id.module_fragment_container, bf, "LeanbackAppsFragment").commit()
            }
        }
    }

    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Only the service's local binder is expected here; any other binder type would throw
            // ClassCastException.
            val binder = service as LaunchItemsManager.LocalBinder
            this@AppsFragment.launchItemsManager = binder.service
            EventHub.getInstance().debug(TAG, "Apps Service Connected.")
            // Loads at once, then listens for invalidations so later changes to the app list
            // trigger reloads.
            loadApps()

            context?.let {
                LocalBroadcastManager.getInstance(it)
                        .registerReceiver(appBroadcastReceiver, IntentFilter("LaunchItemsManager.APP_LIST_INVALIDATED"))
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            launchItemsManager = null
            EventHub.getInstance().debug(TAG, "Apps Service Disconnected.")

            // Stops reloads while there is no service to query.
            context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(appBroadcastReceiver) }
        }
    }

    private fun loadApps() {
        EventHub.getInstance().debug(TAG, "Loading apps...")

        // Nothing loads while disconnected, and a running load is cancelled first so only the
        // latest result sets the rows.
        launchItemsManager?.let { launchService ->
            loadSubscription?.unsubscribe()

            // fromCallable defers getLaunchItems to subscription, so the service query runs on the
            // io scheduler and the result is handled on the main thread.
            loadSubscription = Observable.fromCallable(launchService::getLaunchItems)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ launchItems: Set<LaunchItem> ->
                        EventHub.getInstance().debug(TAG, "Loaded Apps: $launchItems")
                        // The fragment may be detached by the time results arrive; with no context
                        // the current rows stay as they are.
                        context?.let { ctx ->
                            val resources = requireContext().resources
                            val mutableLaunchItems = launchItems.toMutableSet()

                            // Both arrays hold package names, which are matched against each
                            // item's intent component package.
                            val blacklist = resources.getStringArray(R.array.launcher_app_blacklist)
                            val featureOrder = resources.getStringArray(R.array.launcher_featured_app_order)

                            // Build lookup map
                            val featureMap = launchItems.mapNotNull { item ->
                                val pkg = item.intent?.component?.packageName
                                // Items with no component package are left out of the map. If two
                                // items share a package, toMap keeps the later one, so only that
                                // one can be pruned or featured.
                                pkg?.let { it to item }
                            }.toMap()

                            // Prune blacklisted items
                            blacklist.forEach { featureMap[it]?.let { item -> mutableLaunchItems.remove(item) } }

                            // Featured items follow the configured order and are taken out of the
                            // general set so none appears twice; names with no matching item are
                            // skipped. Example: order [a, b] with only b present gives one
                            // featured item, b.
                            val sortedItems = featureOrder.mapNotNull {
                                return@mapNotNull featureMap[it]?.also { item -> mutableLaunchItems.remove(item) }
                            }

                            val launchItemList = mutableLaunchItems.toMutableList()

                            val sortedAppItems = launchItemList.sortedWith(LaunchItemComparator())
                                    .filter {
                                        // Drops this launcher's own package, compared
                                        // case-insensitively. Items with no component package give
                                        // a false match and stay in the list.
                                        return@filter !it.intent?.component?.packageName
                                                .equals(ctx.packageName, true)
                                    }

                            val newRows = mutableListOf<ListRow>()

                            // The featured row gets id 0 and is added only when at least one
                            // featured app was found.
                            if (sortedItems.isNotEmpty()) {
                                val adapter = ArrayObjectAdapter(presenter)
                                adapter.setItems(sortedItems, null)
                                val headerRow = HeaderItem(stringProvider.getResolvedString(R.string.tv_featured_apps_section_title))
                                newRows += ListRow(0, headerRow, adapter)
                            }

                            // Example: 10 apps give rows of 4, 4 and 2 with ids 1, 2 and 3. Only
                            // the first of these rows carries the all-apps header, so the grid
                            // reads as one titled section.
                            sortedAppItems.chunked(4).forEachIndexed { idx, gridItems ->
                                val adapter = ArrayObjectAdapter(presenter).also { it.setItems(gridItems, null) }
                                val header: HeaderItem? = if (idx == 0) {
                                    HeaderItem(stringProvider.getResolvedString(
                                            R.string.tv_all_apps_section_title))
                                } else {
                                    null
                                }

                                newRows += ListRow(idx + 1L, header, adapter)
                            }

                            // With no diff callback, the whole row list is replaced in one step.
                            rowsAdapter?.setItems(newRows, null)
                        }
                    }, { EventHub.getInstance().error(TAG, "Error loading apps {}", it) })
        }
    }

    companion object {
        const val ZERO_INDEX = 0
        private const val SCREEN_NAME = "APPS"
        private const val TAG = "Apps"
    }
}
