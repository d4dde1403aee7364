/*
 * Shows one sub-navigation tile's content as a grid that grows one page at a time. The tile
 * travels in the fragment arguments and is rebuilt lazily. onViewCreated finds the views and binds
 * a PresenterAdapter to the shared `items` list. It also creates the RequestHolder, so onStart can
 * then request the first page. loadNextPage subscribes on an IO thread, handles the result on the
 * main thread and appends each non-empty page to `items`. It keeps one subscription at a time in
 * `disposable`, and onDestroyView disposes of it.
 */
package com.symerex.client.connect.mobile.home.subnav

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.CoreBaseActivity
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.util.StringUtils
import app.dialog.ErrorAlertDialog
import guide.RequestHolder
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import analytics.AnalyticsTracker
import modules.PresenterAdapter
import navigation.SubNavItem
import tile.ActionButtonTile
import tilelist.ModuleSection
import app.subnav.SubNavScrollListener

/**
 * The tab fragment for navigation buttons.  It shows all tiles from card's query.
 */
class SubNavigationChildFragment() : BaseTabFragment() {
  // The tile is kept in the arguments, so the fragment that the system builds anew through the
  // no-argument constructor, when it restores the screen, shows the same tab.
  constructor(navigationItem: SubNavItem) : this() {
    // The array order (name, tileQuery, template, searchRefTypes) must match the indices 0 to 3
    // read back in navigationItem.
    arguments = Bundle().apply {
      putStringArray("tile", navigationItem.tile.run { arrayOf(name, tileQuery, template, searchRefTypes) })
    }
  }
  /**
   * Built on first use from the arguments; requireArguments throws if the fragment was created
   * without them.
   */
  private val navigationItem by lazy {
    requireArguments().getStringArray("tile")!!.let { SubNavItem(ActionButtonTile(it[0], it[1], it[2], it[3])) }
  }

  /**
   * The adapter is given `items` itself, so appending to that list and then notifying is enough to
   * show new rows.
   */
  var adapter: PresenterAdapter? = null
  /**
   * Holds the subscription for the page in flight; it is disposed of before a new request starts
   * and when the view is destroyed.
   */
  var disposable: Disposable? = null
  /**
   * `first` is used as the data source and `second` is passed to its load call. It stays null
   * until onViewCreated, and also when createRequestHolder returns null, in which case no page is
   * ever requested.
   */
  private var loadRequest: RequestHolder? = null
  private var recyclerView: RecyclerView? = null
  private var progressBar: ProgressBar? = null
  private var emptyView: TextView? = null
  /**
   * This class only appends to it; onStart checks it so that the first page is not loaded twice.
   */
  val items = ArrayList<com.symerex.client.connect.core.datasources.ContentData>()// the total list

  /**
   * Redraws from the items already held, without any new request.
   */
  override fun onNavigateTo(detail: String?) {
    adapter?.notifyDataSetChanged()
  }

  /**
   * Loads the next page if loading service exists and isn't currently loading
   */
  fun loadNextPage() {
    // The loader's own isMoreAvailable and loading flags stop requests once there is nothing left
    // and prevent overlapping requests.
    val loader = loadRequest?.first as ContentDataSource<*>?
    if (loader != null && loader.isMoreAvailable && !loader.loading) {
      progressBar?.visibility = View.VISIBLE
      // Drops any earlier subscription so that only one result handler writes into `items`.
      disposable?.dispose()
      // The page is collected into a single list, fetched on the IO scheduler and delivered on the
      // main thread, because the handlers touch views.
      val request = loader.load(loadRequest?.second).toList().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
      val observer = ConsumerSingleObserver(
          Consumer<List<com.symerex.client.connect.core.datasources.ContentData>> { res ->
            if (StringUtils.isNotEmptyList(res)) {
              recyclerView?.visibility = View.VISIBLE
              emptyView?.visibility = View.GONE
              items.addAll(res)
              adapter?.notifyDataSetChanged()
            }
            updateEmptyState()
            progressBar?.visibility = View.GONE
          },
          Consumer<Throwable> { err ->
            EventHub.instance.error(CoreBaseActivity.TAG, "Failed to load more data with error: $err")
            // The dialog appears only when nothing is shown yet; a later page failing only logs
            // the error and hides the spinner.
            if (adapter?.itemCount == 0) {
              ErrorAlertDialog.ErrorAlertBuilder(err).showWithoutActivity()
              updateEmptyState()
            }
            progressBar?.visibility = View.GONE
          })
      request.subscribe(observer)
      // The observer is the Disposable for this subscription, so keeping it lets later calls
      // cancel it.
      disposable = observer
    }
  }

  private fun updateEmptyState() {
    // With no adapter the comparison is false, so the empty text is hidden rather than shown.
    emptyView?.visibility = if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
  }

  override fun getPageName(): String {
    // For a tile named "Movies" this gives "Home/Sub-Navigation Buttons/Movies".
    return String.format("Home/Sub-Navigation Buttons/%s", navigationItem.tile.name)
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_sub_navigation, container, false)
  }

  override fun onStart() {
    super.onStart()
    // Runs after onViewCreated has set loadRequest. Coming back to a started state with items
    // already loaded keeps them and fetches nothing.
    if (loadRequest != null && StringUtils.isEmptyList(items)) {
      loadNextPage()
    }
  }

  public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    this.recyclerView = view.findViewById<View>(
        R.id.details_recycler_view) as RecyclerView
    progressBar = view.findViewById<View>(R.id.details_spinner) as ProgressBar
    emptyView = view.findViewById<View>(R.id.details_child_empty_title) as TextView

    val res = AnalyticsTracker.presenterFor(navigationItem.sectionId)
    // A negative spanResId means no span resource, so the grid falls back to one column.
    val spanCount = if (res.spanResId > -1) resources.getInteger(res.spanResId) else 1
    val activity = this.activity
    recyclerView?.layoutManager = GridLayoutManager(activity, spanCount)
    adapter = PresenterAdapter(activity, res, items)
    // The section wraps the same `items` list with the tile's name and query.
    val module = ModuleSection("", navigationItem.tile.name,
        navigationItem.tile.tileQuery, items, navigationItem.sectionId)
    adapter?.info = module
    recyclerView?.adapter = adapter
    recyclerView?.addOnScrollListener(SubNavScrollListener(this))

    loadRequest = navigationItem.createRequestHolder()
    // Without a request no page will ever arrive, so the empty state is set straight away.
    if (loadRequest == null) {
      updateEmptyState()
    }
  }

  override fun onDestroyView() {
    // Disposing of the subscription before the views go stops late results from touching views
    // that no longer exist.
    disposable?.dispose()
    disposable = null
    super.onDestroyView()
  }

  companion object {
    const val INITIAL_PAGE = 0
  }
}
