/*
 * Wires leanback's search UI to SearchModel and builds the result rows. onViewCreated puts the
 * leanback child into an empty FrameLayout and routes its callbacks back here. Each onStart builds
 * a fresh debounced relay whose output reaches SearchQueryConsumer on the main thread, and onStop
 * disposes it, so typed text is only searched between the two. Model callbacks rebuild
 * rowsAdapter, which leanback reads as its results, and toggle the spinner, no-results text and
 * recent-search panel held in searchViews.
 */
package search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.SparseArrayObjectAdapter
import app.catchup.ItemClickListener
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import app.tv.browse2.ContentCardOptions
import app.tv.browse2.ContentCardPresenter
import app.tv.browse2.InlineRowPresenter
import app.support.utils.TimeFormatter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.search.SearchModel
import com.symerex.client.connect.tv.modules.InlineInfoModule
import com.symerex.client.connect.tv.modules.InlineModules
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import rows.RowsSupplier
import java.util.concurrent.TimeUnit

/**
 * Base of the TV search screens: hosts leanback's search fragment as a child, debounces the typed
 * text, runs the search through SearchModel and shows one row per result section, with recent
 * searches while the query is empty.
 */
open class SearchFragment : TvBaseFragment(), SearchSupportFragment.SearchResultProvider,
    RecentSearchController.RecentSearchListener, SearchModel.SearchListener {
    /**
     * Null until onViewCreated has committed the child; onStart assumes it is set.
     */
    var leanbackSearchFragment: SearchSupportFragment? = null
    var searchViews: SearchOverlayController? = null
    lateinit var recentSearches: RecentSearchController
    /**
     * Holds the relay, its subscription and the debounce delay; a subclass may change
     * debounceMillis in onCreate, before onStart reads it.
     */
    val searchResultProvider = SearchDebounceState()
    val handler = Handler(Looper.getMainLooper())
    /**
     * Rows are keyed by index; onAllSectionsLoaded appends at size(), giving keys 0, 1, 2 in
     * section order.
     */
    val rowsAdapter = SparseArrayObjectAdapter(InlineRowPresenter())
    var customRowPresenter: InlineInfoModule? = null
    /** The result row last clicked and its position in rowsAdapter. */
    var selectedRow: ListRow? = null
    var queuedCount = -1
    var contentData: ContentData? = null
    /** The query whose results are shown. */
    var resultsQuery: String? = null
    private lateinit var searchModel: SearchModel

    open fun createSearchFragment(): SearchSupportFragment = SearchSupportFragment()

    open fun createSearchView(view: View?, resultsHolder: RecentSearchController): SearchOverlayController =
        SearchOverlayController(view, resultsHolder)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchModel = SearchModel(this, (AppManager.appDependencies as ConnectComponentImpl).profileManager, TimeFormatter())
        recentSearches = RecentSearchController(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (customRowPresenter == null) {
            // Built only on the first view creation, so a recreated view keeps the same inline
            // module.
            customRowPresenter = InlineModules.createInlineModule(uiFragmentInterface, tvController, SearchPageListener(this, RowsSupplier(this)))
        }
        return FrameLayout(inflater.context).also { it.id = View.generateViewId() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = createSearchFragment()
        // commitNow adds the child before this method returns, so the reference stored next is
        // valid for the calls below and for onStart.
        childFragmentManager.beginTransaction().replace(view.id, fragment).commitNow()
        leanbackSearchFragment = fragment
        // A new view means a new child view, so onStart must look the overlay views up again.
        searchViews = null
        fragment.setSearchResultProvider(SearchQueryRelay(this, searchResultProvider))
        fragment.setOnItemViewClickedListener(ItemClickListener(this, 1))
    }

    override fun onStart() {
        super.onStart()
        // The leanback child has its view only once this fragment's activity is created, so its views are looked up here.
        if (searchViews == null) {
            searchViews = createSearchView(leanbackSearchFragment!!.view, recentSearches)
            searchViews!!.clearRecentButton.setOnClickListener { recentSearches.searchService.clearRecentSearches() }
        }
        // Each start gets a new relay. debounce emits a text only once debounceMillis pass with no
        // newer one, so typing a, ab, abc quickly yields only abc.
        val relay = PublishSubject.create<String>()
        searchResultProvider.queryRelay = relay
        searchResultProvider.subscription = relay.debounce(searchResultProvider.debounceMillis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SearchQueryConsumer(this))
    }

    override fun onStop() {
        // Disposing and clearing the relay keeps pending text from reaching a stopped fragment;
        // onStart builds both anew.
        searchResultProvider.subscription?.dispose()
        searchResultProvider.queryRelay = null
        super.onStop()
    }

    override fun getResultsAdapter(): ObjectAdapter = rowsAdapter

    /** The debounced text: an empty query shows recent searches, any other searches as it is typed. */
    override fun onQueryTextChange(newQuery: String): Boolean {
        // Stored before branching, as executeSearch and the no-results text read it.
        resultsQuery = newQuery
        if (StringUtils.isEmpty(newQuery)) {
            showRecentSearches()
        } else {
            executeSearch()
        }
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // A submit skips the debounce and executeSearch and searches at once, after adding the
        // query to recent searches.
        recentSearches.search(query)
        resultsQuery = query
        search(query)
        return true
    }

    /** A recent search was picked: it becomes the submitted query. */
    override fun onSearchQuery(query: String) {
        // true asks leanback to submit the text as well as show it.
        leanbackSearchFragment?.setSearchQuery(query, true)
    }

    open fun executeSearch() {
        resultsQuery?.let { search(it) }
    }

    private fun search(query: String) {
        // Empty text neither searches nor hides recent searches.
        if (StringUtils.isNotEmpty(query)) {
            searchViews?.recentSearchContainer?.visibility = View.GONE
            searchModel.search(query)
        }
    }

    open fun showRecentSearches() {
        // Before onStart has created searchViews, only the rows are cleared.
        rowsAdapter.clear()
        searchViews?.let {
            it.noResultsText.visibility = View.GONE
            it.recentSearchContainer.visibility = View.VISIBLE
        }
    }

    /** Submits the query of the pending navigation request, once. */
    fun startDeferredQuery() {
        val query = flowAction?.lastSegment
        // Cleared before submitting, so a second call finds nothing and the query runs once.
        flowAction = null
        if (StringUtils.isNotEmpty(query)) {
            leanbackSearchFragment?.setSearchQuery(query, true)
        }
    }

    fun recordItemNavigation(content: ContentData?, row: ListRow?, position: Int) {
        contentData = content
        selectedRow = row
        EventHub.getInstance().navigationInfo.updateTileInfo(position, content, "search")
        EventHub.getInstance().currentContent.fillTileSelectedContentInfo(content)
    }

    override fun showProgress() {
        searchViews?.loadingSpinner?.visibility = View.VISIBLE
    }

    override fun onAllSectionsLoaded(sections: List<SearchModel.Section>) {
        // Results arriving after detachment or during removal are dropped without touching the
        // rows.
        if (isDetached || isRemoving) {
            return
        }
        rowsAdapter.clear()
        val strings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        // Sections are ordered by type key and empty ones skipped: keys 3, 1, 2 with 2 empty give
        // rows for 1 then 3, at positions 0 and 1, with header ids 1 and 3.
        for (section in sections.sortedBy { it.type.key }) {
            if (StringUtils.isNotEmpty(section.items)) {
                val items = ArrayObjectAdapter(ContentCardPresenter(ContentCardOptions(0)))
                items.addAll(0, section.items)
                val id = section.type.key.toLong()
                rowsAdapter.set(rowsAdapter.size(), ListRow(HeaderItem(id, strings.getResolvedString(section.type.titleKey)), items))
            }
        }
        searchViews?.loadingSpinner?.visibility = View.GONE
        // Zero rows, whether there were no sections or all were empty, shows the no-results text
        // for resultsQuery.
        if (rowsAdapter.size() == 0) {
            searchViews?.showNoResults(resultsQuery)
        } else {
            searchViews?.noResultsText?.visibility = View.GONE
        }
    }

    override fun onSearchError(throwable: Throwable) {
        // The error is logged even after detachment; only the spinner update needs a live
        // fragment.
        EventHub.getInstance().error("SearchFragment", throwable.message)
        if (!isDetached && !isRemoving) {
            searchViews?.loadingSpinner?.visibility = View.GONE
        }
    }

    override fun onSuggestionsLoaded(suggestions: List<String>) {
        leanbackSearchFragment?.displayCompletions(suggestions)
    }
}
