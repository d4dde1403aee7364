/*
 * Runs one keyword search when the fragment's activity is created and turns the returned sections
 * into horizontal rows of a vertical list. onActivityCreated binds the spinner, the empty-state
 * views and the RecyclerView, attaches a ModuleAdapter over the shared modules list, then hands
 * the keyword from the arguments to a SearchModel that reports back through the SearchListener
 * callbacks below. onAllSectionsLoaded appends one PresenterItem per non-empty section, then
 * either publishes a SearchEvent or shows the no-results message; onSearchError only hides the
 * spinner. The views and adapter must be bound before the model calls back, which is why the
 * search starts last.
 */
package com.symerex.client.connect.mobile.search.result

import app.modules.HorizontalFreeScrollModuleAdapter
import app.modules.LogoModuleAdapter
import app.modules.PosterHorizontalFreeScrollModuleAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.SearchEvent
import com.symerex.client.connect.core.search.SearchModel
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import tilelist.EmptyIdTileList
import app.support.utils.TimeFormatter
import java.util.Collections
import java.util.Locale
import modules.ModuleAdapter
import modules.PresenterItem
import app.tv.browse.BadgeBinder

/**
 * Handles search behavior as well as control the behavior of search list UI
 */
abstract class BaseSearchFragment : BaseTabFragment(), SearchModel.SearchListener {

    /**
     * Created in onActivityCreated with this fragment as its listener, so the model's results
     * arrive in the overrides below.
     */
    private lateinit var searchModel: SearchModel
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyResultMsgLayout: LinearLayout
    private lateinit var emptyTextView: TextView
    private lateinit var searchListRecyclerView: RecyclerView
    private lateinit var keyword: String

    private lateinit var moduleAdapter: ModuleAdapter<*>
    /**
     * Backing list of moduleAdapter; rows are only appended, one per non-empty section, and the
     * adapter is told each new index.
     */
    private val modules = ArrayList<PresenterItem<*, *>>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val profileManager = (AppManager.appDependencies as ConnectComponentImpl).profileManager
        searchModel = SearchModel(this, profileManager, TimeFormatter())

        view?.let {
            progressBar = it.findViewById(R.id.search_result_spinner)!!
            emptyTextView = it.findViewById(R.id.empty_text)!!
            emptyResultMsgLayout = it.findViewById(R.id.empty)!!
            searchListRecyclerView = it.findViewById(R.id.search_result_list)!!
            searchListRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }

        // The adapter is attached before the search starts, so the first loaded section already
        // has a list to land in.
        moduleAdapter = ModuleAdapter(modules, activity)
        searchListRecyclerView.adapter = moduleAdapter

        // Search
        keyword = arguments?.getString("com.symerex.client.connect.core.SELECTED_KEYWORD").orEmpty()
        // A missing argument becomes empty through orEmpty; an empty keyword logs an error and
        // returns before the spinner is shown, so no search runs and the list stays blank.
        if (StringUtils.isEmpty(keyword)) {
            EventHub.getInstance().error("BaseSearchFragment", "Search keyword should not be empty")
            return
        }

        progressBar.visibility = View.VISIBLE
        searchModel.search(keyword)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    final override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    final override fun onAllSectionsLoaded(sections: List<SearchModel.Section>) {
        // Results that arrive after the fragment is detached or while it is being removed are
        // dropped, so the views and adapter of a leaving fragment are not touched.
        if (isDetached || isRemoving) {
            return
        }

        // Sort sections by the key of their type
        Collections.sort(sections) { section1, section2 ->
            section1.type.key.compareTo(section2.type.key)
        }

        // Sums the items of the kept sections. For sections with 3 and 0 items the total is 3 and
        // the SearchEvent is published; if every section is empty the total stays 0 and the empty
        // message is shown instead.
        var totalResultCount = 0
        for (section in sections) {

            // Sections that StringUtils.isNotEmpty rejects add neither a row nor anything to the
            // count.
            if (!StringUtils.isNotEmpty(section.items)) {
                continue
            }

            val title = ((AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(section.type.titleKey)
                    .uppercase(Locale.getDefault()))

            val action = EmptyIdTileList(title, section.items).apply {
                showHeader = true
            }
            var presenter: BadgeBinder<*, *>? = null

            // Read from client config for each section and applied as maxItems to whichever row
            // adapter is chosen.
            val max = ServiceAccessor.getClientConfig().getInt("max_search_items")
            // Live channels get logo tiles, VOD and movies get poster tiles, and live and series
            // get plain tiles; a type not listed here leaves presenter null.
            when (section.type) {
                SearchModel.SearchType.LIVE_CHANNEL -> presenter = LogoModuleAdapter<EmptyIdTileList>().also { it.maxItems = max }
                SearchModel.SearchType.VOD -> presenter =  PosterHorizontalFreeScrollModuleAdapter<EmptyIdTileList>().also { it.maxItems = max }
                SearchModel.SearchType.MOVIES -> presenter = PosterHorizontalFreeScrollModuleAdapter<EmptyIdTileList>().also { it.maxItems = max }
                SearchModel.SearchType.LIVE -> presenter = HorizontalFreeScrollModuleAdapter<EmptyIdTileList>().also { it.maxItems = max }
                SearchModel.SearchType.SERIES -> presenter = HorizontalFreeScrollModuleAdapter<EmptyIdTileList>().also { it.maxItems = max }
            }
            modules.add(PresenterItem(action, presenter))
            val index: Int = modules.size - 1
            // Each append is announced at its own index, the new last position, rather than with a
            // full refresh.
            moduleAdapter.notifyItemInserted(index)
            totalResultCount += section.items.size
        }

        if (totalResultCount > 0) {
            EventHub.getInstance().publish(SearchEvent(keyword))
        } else {
            val searchNoResultsMessage = AlertUtils.getSearchNoResultsMessage(keyword)
            emptyTextView.text = searchNoResultsMessage
            emptyResultMsgLayout.visibility = View.VISIBLE
        }

        // Hidden on both the results path and the empty path.
        progressBar.visibility = View.GONE
    }

    final override fun onSearchError(throwable: Throwable) {

        // The same guard as in onAllSectionsLoaded; the throwable is not used here, and only the
        // spinner is hidden while the fragment is still attached.
        if (!isDetached && !isRemoving) {
            progressBar.visibility = View.GONE
        }
    }

    final override fun onSuggestionsLoaded(suggestions: List<String>) {
        // no op
    }

    companion object {
        const val INITIAL_COUNT = 0
    }

}
