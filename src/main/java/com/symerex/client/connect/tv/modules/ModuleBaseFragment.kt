/*
 * Builds an abstract TV screen that streams module sections from a provider supplied by a subclass
 * and shows them as rows in a child BrowseAllFragment. onCreate sets up the rows adapter,
 * provider, row builder and view model. onViewCreated then attaches or reuses the tagged child
 * fragment and calls loadSections when no sections are held. loadSections turns each section that
 * has items into exactly one row, so `sections` and `rowsAdapter` stay index-aligned, and
 * onItemClicked depends on that alignment to find a clicked row's section. Clicks and selections
 * drive the inline info module, referrer logging and navigation through FragmentNavigator, while
 * view model status posts refresh the inline info.
 */
package com.symerex.client.connect.tv.modules

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import app.tv.details.BrowseAllFragment
import app.tv.rows3.ContentRowBuilder
import app.tasks3.ContentClickContext
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo
import com.symerex.client.connect.core.presenters.ContentActionListener
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import details.ContentDetailScreen
import app.ui.GridScrollUtils
import app.seasons.OnContentChosenListener
import app.ui.rows.ContentTypeMapper
import app.modules.ModuleContentProvider
import rx.Subscriber
import rx.Subscription
import app.recording.RecordedMoviesFragment
import app.recording.RecordedSeriesFragment
import app.tv.browse2.ActionButtonPresenter
import app.tv.browse2.FilterButtonRow
import app.tv.browse2.FullBleedRowPresenter
import app.tv.browse2.InlineRowPresenter
import rx.android.schedulers.AndroidSchedulers
import tilelist.ModuleSection
import app.mainmenu.TvBaseFragment

/**
 * Subclasses supply only createContentProvider; the fragment is its own click, selection,
 * content-action and content-chosen listener.
 */
abstract class ModuleBaseFragment : TvBaseFragment(), OnItemViewClickedListener, androidx.leanback.widget.BaseOnItemViewSelectedListener<Any>, ContentActionListener, OnContentChosenListener {
    /**
     * Position of the last clicked item inside its row, as found by
     * ContentTypeMapper.findPosition; isFocusedItemValid reads it against an adapter.
     */
    var focusedItemIndex = 0
    /**
     * Index of the clicked row in rowsAdapter, which is also the index of its section in
     * `sections`.
     */
    var selectedSectionIndex = 0
    var selectedSection: ModuleSection? = null
    var selectedContent: ContentData? = null
    /**
     * Child fragment that renders the rows; null until onViewCreated creates or finds it.
     */
    var itemsRowPresenter: BrowseAllFragment? = null
    lateinit var rowsAdapter: ArrayObjectAdapter
    lateinit var contentProvider: ModuleContentProvider
    lateinit var rowFactory: ContentRowBuilder
    /**
     * The current section load; each loadSections replaces it, and onDestroy cancels it.
     */
    var loadSubscription: Subscription? = null
    lateinit var itemClickListener: OnItemViewClickedListener
    lateinit var itemSelectedListener: androidx.leanback.widget.BaseOnItemViewSelectedListener<Any>
    /**
     * Sections that had items, in the same order as their rows in rowsAdapter.
     */
    val sections = ArrayList<ModuleSection>()
    /**
     * Every emitted section of the current load, including ones without items that got no row.
     */
    val receivedSections = ArrayList<ModuleSection>()
    lateinit var noResultsView: View
    /**
     * Created once in onCreateView and kept when the view is recreated, so inline info state
     * survives.
     */
    var moduleController: InlineInfoModule? = null
    lateinit var recordingSettings: TVRecordingEntryPoint
    var networkId: String? = null
    var networkTitle: String? = null
    lateinit var viewModel: ModuleBaseViewModel
    val referrerInfo = ReferrerInfo()
    val scrollHelper = GridScrollUtils

    abstract fun createContentProvider(): ModuleContentProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        itemClickListener = this
        itemSelectedListener = this

        val presenterSelector = app.pcd.PcdPresenterSelector(requireContext(), this)
        checkNotNull(presenterSelector)

        rowsAdapter = ArrayObjectAdapter(presenterSelector)
        contentProvider = createContentProvider()
        rowFactory = ContentRowBuilder(5)
        recordingSettings = TVRecordingEntryPoint(tvController, uiFragmentInterface)
        viewModel = ViewModelProvider(this).get(ModuleBaseViewModel::class.java)
        // Every status post, from a recording update or from the end of a load, runs
        // onRecordingsRefresh.
        viewModel.statusLiveData.observe(this) { onRecordingsRefresh() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.module_container_layout, container, false)
        noResultsView = view.requireViewById(R.id.no_results)
        // The null check stops a recreated view from replacing the existing inline module.
        if (moduleController == null) {
            moduleController = InlineModules.createInlineModule(
                uiFragmentInterface,
                tvController,
                BrowseItemListener(this)
            )
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the subscriber from touching rowsAdapter and views after the fragment
        // is destroyed.
        loadSubscription?.let {
            it.unsubscribe()
            loadSubscription = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Positions 0 and 1 keep the title; when the selection is further down, the title is
        // hidden on start.
        itemsRowPresenter?.let {
            if (it.getSelectedPosition() > 1)
                it.titleView.visibility = View.INVISIBLE
        }
    }

    @SuppressLint("CommitTransaction")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentManager = childFragmentManager
        // create the fragment and data the first time
        val rowFragment = fragmentManager.findFragmentByTag(MODULES_FRAGMENT_TAG)
        if (rowFragment == null) {
            // create a new row fragment and data
            itemsRowPresenter = createModulesFragment()
            itemsRowPresenter!!.setOnItemViewClickedListener(itemClickListener)
            itemsRowPresenter!!.setOnItemViewSelectedListener(itemSelectedListener)
            itemsRowPresenter!!.adapter = rowsAdapter
            val title = contentProvider.getTitle()
            itemsRowPresenter!!.title = title
            itemsRowPresenter!!.titleViewAdapter?.setTitle(title)

            // add the fragment
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.module_fragment_container, itemsRowPresenter!!, MODULES_FRAGMENT_TAG)
            // commitNow attaches the child synchronously, so it is in place before loadSections
            // starts adding rows and changing its alignment.
            transaction.commitNow()
        } else {
            // A restored child still needs these listeners and the rowsAdapter created in this
            // instance's onCreate.
            itemsRowPresenter = rowFragment as BrowseAllFragment
            itemsRowPresenter!!.setOnItemViewClickedListener(itemClickListener)
            itemsRowPresenter!!.setOnItemViewSelectedListener(itemSelectedListener)
            itemsRowPresenter!!.adapter = rowsAdapter
        }
        // A view recreated after a successful load keeps its rows and does not reload.
        if (StringUtils.isEmpty(sections)) {
            loadSections()
        }
    }


    /**
     * The network id is the content's own id for NETWORK content and the chosen logo name
     * otherwise; it is added to the arguments only when it has text.
     */
    override fun onContentAction(content: ContentData, action: String?) {
        if (uiFragmentInterface != null) {
            val arguments = Bundle()
            val networkId: String? = run {
                val logoName = NetworkLogoBinder.chooseLogoName(content, action)
                if (content.dataType == ContentData.Type.NETWORK) content.contentId
                else logoName
            }
            if (StringUtils.hasText(networkId)) {
                // Add the network ID when one is known.
                arguments.putString("network", networkId)
            }
            (uiFragmentInterface as FragmentNavigator).pushContent(content, arguments)
        }
    }

    override fun onContentChosen(action: Action, data: ContentData) {
        // Only action id 2 on an action-button item that has a button opens ContentDetailScreen;
        // all other actions are ignored.
        if (ContentData.Type.ACTION_BUTTON == data.dataType && action.id == 2L && data.actionButton != null) {
            EventHub.getInstance().debug(TAG, "Sub-navigation Selected - " + data.actionButton!!.name)
            (uiFragmentInterface as FragmentNavigator).pushUIFragment(ContentDetailScreen(data.actionButton!!), true)
        }
    }

    /**
     * Returns true only when focusedItemIndex lies in [0, size), the item there is ContentData,
     * and the inline module reports it as the same item. For example, size 3 and index 3 gives
     * false.
     */
    fun isFocusedItemValid(adapter: ArrayObjectAdapter?): Boolean {
        if (adapter != null && adapter.size() > focusedItemIndex && focusedItemIndex > -1) {
            val item = adapter.get(focusedItemIndex)
            if (item is ContentData) {
                return moduleController!!.isSameItem(item)
            }
        }

        return false
    }

    fun loadSections() {
        // The previous stream is cancelled first, so two loads never interleave rows into the same
        // adapter.
        loadSubscription?.let {
            it.unsubscribe()
            loadSubscription = null
        }
        // The active flag is cleared on the first section, on completion and on error.
        setPlaybackActive(true)
        loadSubscription = contentProvider.getSections()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<ModuleSection>() {

                // Old rows stay on screen until the first new section arrives, so a refresh does
                // not blank the screen while it waits.
                var hasReceivedItem = false
                // Makes only the first section with items set the row alignment.
                var sectionAdded = false

                override fun onCompleted() {
                    // A stream that completes without emitting clears the old data, so
                    // showEmptyStateIfEmpty then shows the no-results view.
                    if(!hasReceivedItem) {
                        receivedSections.clear()
                        sections.clear()
                        rowsAdapter.clear()
                    }
                    // Almost done loading section data
                    showEmptyStateIfEmpty(this@ModuleBaseFragment, null)
                    setPlaybackActive(false)
                    viewModel.modules = sections
                    // The posted value is ignored; the post only triggers onRecordingsRefresh
                    // through the observer set up in onCreate.
                    viewModel.statusLiveData.postValue("")
                }

                override fun onError(e: Throwable?) {
                    // something went wrong on the service side
                    setPlaybackActive(false)
                    // Rows from a partly finished load stay; the empty state appears only when no
                    // section with items arrived.
                    showEmptyStateIfEmpty(this@ModuleBaseFragment, e)
                }

                override fun onNext(section: ModuleSection) {
                    // load data when data from the service is received.
                    if (!hasReceivedItem) {
                        // We got a response from the service so clear out the data from the cache if it's refreshing.
                        receivedSections.clear()
                        sections.clear()
                        rowsAdapter.clear()
                        setPlaybackActive(false)
                    }
                    receivedSections.add(section)
                    // A section without items gets no row and stays out of `sections`, which keeps
                    // both lists aligned.
                    if (section.hasItems()) {
                        // At most one helper matches a given templateId; a button template with no
                        // buttons returns false and falls back to a regular row.
                        val fullBleedSection = addFullBleedSection(section)
                        val actionButtonSection = addButtonHorizontalSection(section)
                        // if we do not add special row add normal row presentation.
                        if (!fullBleedSection && !actionButtonSection) {
                            rowsAdapter.add(rowFactory.buildRow(section, recordingSettings))
                        }
                        sections.add(section)
                        // Add offset to the first row with template = "full_bleed"
                        if (!sectionAdded && "full_bleed" == section.templateId) {
                            // A full-bleed first row is aligned with zero offset.
                            itemsRowPresenter!!.rowsSupportFragment?.setAlignment(0)
                        }
                        // Add offset to the first row with template = "button_horizontal"
                        if (!sectionAdded && "button_horizontal" == section.templateId) {
                            itemsRowPresenter!!.rowsSupportFragment?.setAlignment(
                                itemsRowPresenter!!.context!!.resources.getDimensionPixelSize(
                                    R.dimen.action_button_row_content_offset
                                )
                            )
                        }

                        // Only the first added section adjusts the row alignment
                        sectionAdded = true
                    }

                    // On the first emission, the no-results view is hidden and focus moves to the
                    // rows, but only when the fragment is visible and the child has a view.
                    if (!hasReceivedItem) {
                        noResultsView.visibility = View.GONE
                        if (isVisible && itemsRowPresenter!!.view != null)  {
                            itemsRowPresenter!!.view!!.requestFocus()
                        }
                    }
                    hasReceivedItem = true
                }
            })
    }

    /**
     * Check to see if we should display a special row as a full-row bleed.
     * @param section The section model to check against.
     */
    fun addFullBleedSection(section: ModuleSection): Boolean {
        if ("full_bleed" == section.templateId) {
            if ("Network Page" == getScreenName()) {
                section.networkPage = true
            }
            rowsAdapter.add(FullBleedRowPresenter.FullBleedRowItem(section))
            return true
        }

        return false
    }

    /**
     * For the button_horizontal template with items, every item goes into a nested adapter using
     * ActionButtonPresenter, which gets this fragment, and one FilterButtonRow is added. Otherwise
     * it returns false without adding a row.
     */
    fun addButtonHorizontalSection(section: ModuleSection): Boolean {
        if ("button_horizontal" == section.templateId) {
            val buttons = section.items
            if (StringUtils.hasItems(buttons)) {
                val buttonsAdapter = ArrayObjectAdapter(ActionButtonPresenter(this))
                for (b in buttons!!) {
                    buttonsAdapter.add(b)
                }
                val buttonRow = FilterButtonRow(buttonsAdapter)
                rowsAdapter.add(buttonRow)
                return true
            }
        }

        return false
    }

    /**
     * Returns the nested ArrayObjectAdapter of the ListRow at index. It returns null when
     * rowsAdapter is not initialized, the index is past the end, the row is not a ListRow, or the
     * row's adapter is of another type.
     */
    fun getNestedAdapterAt(index: Int): ArrayObjectAdapter? {
        if (this::rowsAdapter.isInitialized) with(rowsAdapter) {
            if (size() > index && get(index) is ListRow) {
                val listRow = get(index) as ListRow
                when (val nestedAdapter = listRow.adapter) {
                    is ArrayObjectAdapter -> return nestedAdapter
                }
            }
        }
        return null
    }

    /**
     * Does nothing unless inline info is showing; otherwise it focuses the inline view, then hides
     * it.
     */
    fun resetModuleController() {
        if (moduleController!!.isInlineVisible) {
            moduleController!!.focusInlineView()
            moduleController!!.hideInlineInfo()
        }
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        // Cleared first, so it stays null when the clicked item is not ContentData.
        selectedSection = null

        if (item is ContentData && uiFragmentInterface != null) {
            val data = item
            val listRow = row as ListRow?
            focusedItemIndex = ContentTypeMapper.findPosition(data, listRow)
            val listRowIndex = rowsAdapter.indexOf(row)
            selectedSectionIndex = listRowIndex
            // Looks up the section by the row's index, relying on sections and rowsAdapter being
            // aligned.
            selectedSection = if (listRowIndex < sections.size) sections[listRowIndex] else null

            referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.value
            referrerInfo.ReferrerSourceTitle = selectedSection!!.title
            referrerInfo.ReferrerSourceQuery = selectedSection!!.searchQuery
            // Row and item positions are logged 1-based, so the third row is reported as "3".
            referrerInfo.ReferrerRowPosition = (rowsAdapter.indexOf(listRow) + 1).toString()
            referrerInfo.ReferrerSourceTemplateId = selectedSection!!.templateId
            referrerInfo.ReferrerSourceListItemPosition =
                (ContentTypeMapper.findPosition(data, listRow) + 1).toString()
            EventHub.getInstance().referrerInfo.fillWith(referrerInfo)

            // The "See More" content id opens recordings screens for the two recently recorded
            // section ids and a SeeAllFragment for the clicked section otherwise.
            if ("See More" == data.contentId) {
                when (selectedSection!!.id) {
                    "recently_recorded_movies" -> {
                        val movieRecordingsFragment = RecordedMoviesFragment()
                        movieRecordingsFragment.detailsEnabled = false
                        (uiFragmentInterface as FragmentNavigator).pushUIFragment(movieRecordingsFragment, true)
                    }
                    "recently_recorded_series" -> {
                        val seriesRecordingsFragment = RecordedSeriesFragment()
                        seriesRecordingsFragment.detailsEnabled = false
                        (uiFragmentInterface as FragmentNavigator).pushUIFragment(seriesRecordingsFragment, true)
                    }
                    else -> {
                        val seeAllFragment = SeeAllFragment()
                        seeAllFragment.origin = "home"
                        seeAllFragment.aggregatorData = selectedSection
                        seeAllFragment.networkId = networkId
                        (uiFragmentInterface as FragmentNavigator).pushUIFragment(seeAllFragment, true)
                    }
                }
            } else {
                // Other items act only in inline rows: network, service and action-button items
                // navigate, and anything else opens inline info under the row.
                if (rowViewHolder is InlineRowPresenter.InlineViewHolder) {
                    // Don't allow the cardView to be clickable
                    itemViewHolder!!.view.isClickable = false

                    if (ContentData.Type.NETWORK == data.dataType) {
                        openNetworkScreen(data)
                    } else if (ContentData.Type.SERVICE == data.dataType) {
                        openServiceScreen(data.serviceData)
                    } else if (ContentData.Type.ACTION_BUTTON == data.dataType) {
                        val tiles = ArrayList<Any>()
                        if (ContentData.Type.ACTION_BUTTON == data.dataType && data.actionButton != null) {
                            EventHub.getInstance().debug(TAG, "Sub-navigation Selected - " + data.actionButton!!.name)
                            (uiFragmentInterface as FragmentNavigator).pushUIFragment(ContentDetailScreen(data.actionButton!!), true)
                        }
                    } else {
                        // The click context carries this screen's networkId into the inline info.
                        moduleController!!.showInlineInfoFor(
                            rowViewHolder.inlineContainer,
                            data,
                            itemViewHolder.view,
                            ContentClickContext(networkId)
                        )
                    }
                }
            }
        }
    }

    override fun getScreenName(): String? = contentProvider.getScreenName()

    /**
     * Re-injects only while inline info is visible, so recording changes reach the details on
     * screen.
     */
    override fun onRecordingsRefresh() {
        if (moduleController!!.isInlineVisible) {
            moduleController!!.scheduleInject()
        }
    }

    /**
     * Reloads the sections; current rows stay until the first new section arrives.
     */
    fun refreshContent() {
        loadSections()
    }

    /**
     * Used only when no tagged child fragment exists yet; subclasses may return a
     * BrowseAllFragment subtype.
     */
    open fun createModulesFragment(): BrowseAllFragment = BrowseAllFragment()

    /**
     * Selecting ContentData records it and, in inline rows, re-enables clicks and notifies the
     * module. When the module reports that item as its same item, the selection is handled as a
     * click. Selecting anything else hides inline info, and every selection reapplies the scroll
     * strategy.
     */
    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
        val listRow = row as Row?
        if (item is ContentData) {
            selectedContent = item
            if (rowViewHolder is InlineRowPresenter.InlineViewHolder) {
                itemViewHolder!!.view.isClickable = true
                moduleController!!.onFocusChanged()
            }
            if (moduleController!!.isSameItem(item)) {
                onItemClicked(itemViewHolder, item, rowViewHolder, listRow)
            }
        } else {
            moduleController?.hideInlineInfo()
        }

        updateFocusScrollStrategy()
    }

    /**
     * When the first section is a full-bleed row, focus scrolls item by item.
     */
    @SuppressLint("RestrictedApi")
    fun updateFocusScrollStrategy() {
        // Only the first section's template is checked; with no sections, nothing changes.
        if (!StringUtils.isNotEmpty(sections)) {
            return
        }

        val row = sections[0]
        if ("full_bleed" == row.templateId) {
            itemsRowPresenter!!.rowsSupportFragment?.verticalGridView?.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM)
        }
    }

    /**
     * Back clears the playback flag and is consumed only when it closes inline info. Page down and
     * page up are always consumed: each closes inline info and jumps to the last or first row.
     */
    override fun handleKeyUp(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            setPlaybackActive(false)

            // Remove inline info module on back
            if (moduleController!!.isInlineVisible) {
                resetModuleController()
                return true
            }
        } else if (event.keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            // Swallow the event and replace with resetting presenter and scrolling to last
            resetModuleController()
            val verticalGridView = itemsRowPresenter!!.rowsSupportFragment.verticalGridView
            scrollHelper.scrollToLast(verticalGridView)
            return true
        } else if (event.keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            // Swallow the event and replace with resetting presenter and scrolling to first
            resetModuleController()
            val verticalGridView = itemsRowPresenter!!.rowsSupportFragment.verticalGridView
            scrollHelper.scrollToFirst(verticalGridView)
            return true
        }

        return super.handleKeyUp(event)
    }

    /**
     * Called at the start of onCreate, before networkId is used by clicks or content actions.
     */
    open fun readArguments() {
        if (arguments != null) {
            networkId = arguments!!.getString("network")
            networkTitle = arguments!!.getString("network_title")
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        private const val MODULES_FRAGMENT_TAG = "ModulesFragment"
        private const val NETWORK_MESSAGE_DELAY: Long = 1000
        private const val TAG = "e"

        @JvmStatic
        fun showEmptyStateIfEmpty(fragment: ModuleBaseFragment, error: Throwable?) {
            if (StringUtils.isEmpty(fragment.sections)) {
                // Show empty state
                fragment.rowsAdapter.clear()
                fragment.noResultsView.visibility = View.VISIBLE

                AppManager.mainController.getVoiceOver()
                    .announceDelayed(
                        NETWORK_MESSAGE_DELAY,
                        (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                            .getResolvedString(R.string.empty_content_state_message)
                    )

                if (error != null) {
                    EventHub.getInstance().error(TAG, "Error occurs on onAllSectionsLoaded() : {}", error)
                }
            }
        }
    }
}
