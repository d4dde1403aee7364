/*
 * Shows the scheduled-recordings tab as a vertical list of module sections, falling back to a
 * no-data message. onCreateView builds a ScheduledViewHolder, fetches the RecordingsViewModel held
 * by the parent fragment, and observes scheduled data and error state for as long as the view
 * lives. The holder keeps the presenter list, builds its adapter over that list on first use, adds
 * see-all sections, and shows the empty-state text when the list stays empty. Each resume sends
 * the scheduled screen name to Analytics, and log writes debug lines under the ManageRecordings
 * tag.
 */
package com.symerex.client.connect.mobile.recordings.screens

import com.adobe.mobile.Analytics
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingsViewModel
import analytics.AnalyticsTracker
import modules.ModuleAdapter
import modules.PresenterItem
import app.badge.ui.BadgePresenter
import tilelist.ModuleSection
import app.connect.component.ConnectComponentImpl
import recordings.RecordingErrorObserver
import recordings.RecordingUpdateObserver
import app.deeplink.DeepLinkUrls

class ScheduledFragment : Fragment() {
    companion object {
        const val defaultPosition = 0
    }

    var holder: ScheduledViewHolder? = null
    val appComponent =
        (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    lateinit var viewModel: RecordingsViewModel

    fun log(message: String) {
        EventHub.getInstance().debug("ManageRecordings", message)
    }

    inner class ScheduledViewHolder(view: View) {
        val noDataView = view.findViewById<TextView>(R.id.no_data)!!
        val recyclerView: RecyclerView = view.findViewById(R.id.main_fragment_recyclerview)!!
        val items = ArrayList<PresenterItem<*, *>>()
        /**
         * Built lazily on first read from items and the outer fragment's activity. Later reads
         * return that same instance.
         */
        var adapter: ModuleAdapter<*>? = null
            get() {
                if(field == null) {
                    field = ModuleAdapter(items, activity)
                }
                return field!!
            }

        fun addSeeAllSection(section: ModuleSection, dataSourceId: String) {
            // Sections with null or no items are skipped, so they add no presenter and the empty
            // state stays possible.
            if(section.items.isNullOrEmpty()) return

            section.showFooter = true
            section.showHeader = true

            // The launch intent carries the data source ID and a deep-link path built by
            // DeepLinkUrls.buildPath from a string resource.
            section.launchIntent = Intent().apply {
                putExtra("data_source_id", dataSourceId)
                putExtra("moduleActivityPath", DeepLinkUrls.buildPath(DeepLinkUrls.appContext.getString(R.string.path_recorded_see_all), null))
            }
            items.add(BadgePresenter(section, AnalyticsTracker.fromType(section.templateId)))
        }

        init {
            // The getter runs here, so the adapter is created and attached while the holder is
            // being constructed.
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(context)
        }

        fun showEmptyState() {
            if(items.isEmpty()) {
                // Resolved through appComponent, the network config read when the fragment was
                // constructed.
                val msg = appComponent.getResolvedString(R.string.scheduled_tab_empty_state_text)
                noDataView.text = msg
                noDataView.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.recycler_tab, container, false)
        holder = ScheduledViewHolder(v)
        // Shares the view model of the parent fragment.
        viewModel = ViewModelProvider(requireParentFragment())[RecordingsViewModel::class.java]
        // Observers are registered with the view's lifecycle as owner each time the view is created.
        viewModel.scheduledData.observe(viewLifecycleOwner, RecordingUpdateObserver(this, 1))
        viewModel.errorState.observe(viewLifecycleOwner, RecordingErrorObserver(this, 1))
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so the fragment no longer refers to the destroyed view's widgets
        // through holder.
        holder = null
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackState("Manage Recordings/Scheduled", null)
    }
}
