/*
 * Lists the programs of the selected live filter in a RecyclerView and pages them through
 * EpgFilterPresenter. The presenter is created in onCreateView; onResume subscribes to its
 * observable on the io scheduler and delivers each EpgWindow on the main thread. Each non-empty
 * window appends its label (a String, drawn by SectionDelegate) followed by its entries
 * (ContentData, drawn by ContentDelegate) to the items list that backs the adapter. The first page
 * is requested once per fragment, later pages come from scroll-driven loadPage calls, and
 * completion sets which of the list, the spinner and the empty message is shown.
 */
package com.symerex.client.connect.mobile.epg.filter

import ui.alert.ErrorAlert
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.playback.MobileZaldaFen
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import epg.EpgFilterPresenter
import epg.EpgWindow
import app.localization.LocalizedStrings
import modules.PresenterAdapter
import modules.PresenterLocator
import epg.filter.ContentClickListener
import epg.filter.ContentDelegate
import epg.filter.PaginationScrollListener
import epg.filter.SectionDelegate
import rx.schedulers.Schedulers
import rx.Subscriber
import rx.Subscription

class EPGFilterListFragment : Fragment(), EpgFilterPresenter.FilterView {
    private var presenter: EpgFilterPresenter? = null
    private var subscription: Subscription? = null
    /**
     * Shared with the adapter by reference and mixes section labels with content items. It is
     * changed only on the main thread, in onNext and in posted runnables.
     */
    private val items = ArrayList<Any>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PresenterAdapter
    /**
     * Keeps each resume from asking for the first page again.
     */
    private var dataRequested = false
    lateinit var progressBar: ProgressBar
    private lateinit var filterNoDataView: TextView
    /**
     * Main-looper handler, so adapter notifications run on the main thread whichever thread calls
     * onDataChanged or onDataCleared.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val stringProvider: LocalizedStrings =
        (AppManager.appDependencies as ConnectComponentImpl).networkConfig
    private val filterManager: LiveFilterManager = LiveFilterManager.getInstance()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val manager =
            (AppManager.appDependencies as ConnectComponentImpl).epgDmaManager
        presenter = EpgFilterPresenter(filterManager, this, manager)
        val context = container?.context
        return LayoutInflater.from(context).inflate(R.layout.fragment_epg_filter_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // recyclerView is assigned in onViewCreated, which this fragment needs to have run before
        // it is destroyed.
        recyclerView.clearOnScrollListeners()
        subscription?.unsubscribe()
    }

    override fun onResume() {
        super.onResume()
        // Without network an error alert is shown and the method returns early, so nothing is
        // subscribed or requested on this resume.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            EventHub.getInstance().debug(
                "NET003DEBUG",
                "EPGFilterListFragment onResume() network not available"
            )
            EventHub.getInstance().debug("NET003DEBUG", "showNetworkErrorDialog")
            val builder =
                ErrorAlert.Builder("No network available")
            builder.checkNetworkError(context)
            builder.showWithoutActivity()
            return
        }
        // Each resume subscribes again; the previous subscription is released first.
        subscription?.unsubscribe()
        // Buffers windows when they arrive faster than the main thread takes them, so none are
        // dropped.
        subscription =
            presenter!!.observable.onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<EpgWindow?>() {
                    override fun onCompleted() {
                        // Visibility changes only when the stream completes; until then the
                        // spinner stays in whatever state the layout set.
                        updateViewState()
                    }

                    override fun onError(e: Throwable) {
                        EventHub.getInstance()
                            .error(TAG, "Error loading Data. $e")
                        EventHub.getInstance().debug(
                            "NET003DEBUG",
                            "error thrown during EPGFilterListFragment " +
                                    "data fetch: {}, network available: {}",
                            e,
                            NetworkUtil.isNetworkAvailable(context)
                        )
                        val builder = ErrorAlert.Builder(
                            "EPGFilterListFragment data load error: $e"
                        )
                        // Cancelling the error alert closes the whole filter screen.
                        builder.setCancelCallback { activity?.finish() }
                        builder.checkNetworkError(context)
                        builder.showWithoutActivity()
                    }

                    override fun onNext(window: EpgWindow?) {
                        // Null or empty windows are skipped, so no header appears without rows.
                        // With 5 items and 3 entries, the label goes to index 5, the entries to
                        // 6–8, and the range notified is (5, 4).
                        if (window != null && window.entries.isNotEmpty()) {
                            val oldLast = items.size
                            items.add(window.label)
                            items.addAll(window.entries)
                            adapter.notifyItemRangeInserted(oldLast, window.entries.size + 1)
                        }
                    }
                })
        // The first page is requested after subscribing, so its result reaches the subscriber
        // above.
        if (!dataRequested) {
            dataRequested = true
            presenter?.loadPage()
        }
    }

    override fun onDataChanged() {
        handler.post { adapter.notifyDataSetChanged() }
    }

    override fun onDataCleared() {
        handler.post {
            // Clearing and notifying happen in the same runnable, so the adapter never sees the
            // list shrink without a notification.
            items.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView =
            view.findViewById(R.id.epg_filter_recycler_view)!!
        progressBar =
            view.findViewById(R.id.epg_filter_spinner)!!
        filterNoDataView =
            view.findViewById(R.id.epg_filter_no_data)!!
        val context = context
        val itemLayoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(itemLayoutManager)
        val locator = PresenterLocator()
        val clickListener = FilterContentClickListener()
        val contentDelegate = ContentDelegate(clickListener)
        // The locator picks a delegate by item class, so only ContentData and String items in the
        // list have a registered delegate.
        locator.presenters[ContentData::class.java] = contentDelegate
        locator.presenters[String::class.java] = SectionDelegate()
        adapter = PresenterAdapter(items, activity, locator)
        recyclerView.setAdapter(adapter)
        recyclerView.addOnScrollListener(PaginationScrollListener { presenter?.loadPage() })
    }

    /**
     * Hides the spinner in every case. An empty list shows the no-data message with {CATEGORY}
     * replaced by the filter's display name, or by an empty string when no filter is selected.
     */
    fun updateViewState() {
        if (items.isEmpty()) {
            progressBar.visibility = View.GONE
            recyclerView.visibility = View.GONE
            filterNoDataView.visibility = View.VISIBLE
            val selectedFilter = filterManager.selectedFilter
            val categoryParam = ImmutableMap.ofOne(
                "{CATEGORY}",
                if (selectedFilter != null) selectedFilter.display_name else ""
            )
            filterNoDataView.text =
                stringProvider.getStringWithReplacements(
                    R.string.no_filtered_program_message, categoryParam
                )
        } else {
            progressBar.visibility = View.GONE
            filterNoDataView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    private inner class FilterContentClickListener : ContentClickListener {
        override fun onContentClicked(data: ContentData) {
            val channel = AppManager.mainController.epgRepository.getChannelById(data.channelId)
            // Playback starts only when the item is live and the channel lookup passes
            // StringUtils.isNotEmpty; otherwise the item opens through a deep link.
            if (data.isLiveProgram && StringUtils.isNotEmpty(channel)) {
                MobileZaldaFen.resolvePlayback(
                    activity,
                    ContentDataFactory.fromChannel(channel), null, true
                )
            } else {
                DeepLinkUrls.navigateToContent(activity, data, null)
            }
        }
    }

    companion object {
        // Log
        val TAG: String? = EPGFilterListFragment::class.simpleName
    }

}
