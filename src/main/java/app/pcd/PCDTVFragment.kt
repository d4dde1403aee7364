/*
 * Builds a TV browse screen out of carousel modules streamed from CarouselModuleModel, with each
 * module turned into a leanback row in one shared ArrayObjectAdapter that a child title fragment
 * displays. onCreate reads the source arguments and creates the model and helpers. onViewCreated
 * attaches the child fragment and starts loadCarousels, which appends rows on the main thread and
 * records each row's module in rowModules so click handling can look a module up by the row's
 * adapter index. Clicking a content item records referrer info, then opens See More, a network,
 * service or action screen, or inline info. Clicking a filter item rewrites the shared filter maps
 * and reloads every row, with pendingScrollRow and pendingFilterIndex carrying the clicked row and
 * its selection across the reload.
 */
package app.pcd

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.ui.GridScrollUtils
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import app.seasons.OnContentChosenListener
import app.tasks3.ContentClickContext
import app.tv.browse2.ButtonFilterHorizontalPresenter
import app.tv.browse2.FilterButtonRow
import app.tv.browse2.GenreRow
import app.tv.browse2.InlineRowPresenter
import app.tv.browse2.ModuleViewHolder
import app.tv.browse2.RatingRow
import app.tv.browse2.SelectableListRow
import app.tv.browse2.SmallLogoPresenter
import app.tv.browse2.SmallPosterPresenter
import app.tv.browse2.SpacerRow
import app.tv.rows2.CarouselRowBuilder
import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo
import com.symerex.client.connect.core.log.event.screen.ExitViewedScreenEvent
import com.symerex.client.connect.core.pcd.CarouselModuleModel
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDConstants
import com.symerex.client.connect.core.pcd.PCDFilterData
import com.symerex.client.connect.core.presenters.ContentActionListener
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.modules.InlineInfoModule
import com.symerex.client.connect.tv.modules.InlineModules
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.disposables.Disposable
import filters.AnonymousCredentials
import fullbleed.FullBleedPresenter
import app.ui.rows.ContentTypeMapper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import details.ContentDetailScreen
import java.util.Locale

/**
 * Acts as its own click, selection, content-chosen, content-action and carousel listener, so
 * presenters, the inline module and the child fragment all call back into these methods.
 */
open class PCDTVFragment : TvBaseFragment(), OnItemViewClickedListener, OnItemViewSelectedListener, OnContentChosenListener, ContentActionListener, PcdCarouselListener {
    /**
     * Holds every row on screen; it is cleared and refilled on each load, and its indices are the
     * row positions used by click handling, refreshCarousel and pendingScrollRow.
     */
    private lateinit var rowsAdapter : ArrayObjectAdapter
    private lateinit var noResultsView : View
    /**
     * Assigned in onViewCreated only when no child tagged "PCDFragment" exists yet; key handling,
     * onStart and loadCarousels read it afterwards.
     */
    private lateinit var rowsFragment : PcdTitleFragment
    private lateinit var carouselRowFactory : CarouselRowBuilder
    private lateinit var tvRecordButtonPresenter : TVRecordingEntryPoint

    private lateinit var carouselModuleModel : CarouselModuleModel

    /**
     * Reset to null at the start of every click and then set to the module of the clicked content
     * row, if one is found.
     */
    private var selectedModuleData: PCDCarouselData? = null
    private lateinit var itemClickListener : OnItemViewClickedListener
    private lateinit var itemSelectedListener : OnItemViewSelectedListener
    /**
     * The running screen stream; every new load disposes it first, and onDestroy disposes it too.
     */
    private var loadSubscription: Disposable? = null
    private lateinit var filterRowFactory: AnonymousCredentials
    var filterSubscription : Disposable? = null
    var secondarySubscription : Disposable? = null
    private lateinit var inlineInfoHelper : InlineInfoModule
    lateinit var filterHelper: CarouselRefresher
    private var pipController : PipRowController? = null
    /**
     * True after a filter is cleared through onCarouselRequested and false after one is picked
     * through onCarouselDataChanged; loadCarousels restores pendingFilterIndex only while it is
     * true.
     */
    private var filtersChanged = false
    /**
     * Adapter index of the last clicked row, or -1 before any click.
     */
    private var selectedRowIndex : Int = -1
    /**
     * Modules that produced a row, kept in the order their rows were added, so the index of a
     * module here lines up with the adapter index of its row.
     */
    private var rowModules = ArrayList<PCDCarouselData>()
    /**
     * Every module the stream emitted during the current load, including ones that produced no
     * row.
     */
    private var allModules = ArrayList<PCDCarouselData>()
    /**
     * Set from the "network" argument, so it can become null when the arguments lack that key.
     */
    private var network :String ?= ""
    private var referrerInfo = ReferrerInfo()
    private var contentData: ContentData? = null
    private val keyScrollHelper = GridScrollUtils
    private val announceDelay = 1000L
    private var sourceMenu: String = ""
    private var sourceContentType: String = ""
    private var sourceNetwork: String = ""
    private var sourceConfig: String = ""
    /**
     * Filter key to filter value; this map is sent to getScreenWithFilters and serialized into See
     * More's "screen_params_map". When a network was passed in, it starts with a "network" entry.
     */
    private val selectedFilters = LinkedHashMap<String, String>()
    /**
     * Carousel id to the filterValue chosen on that carousel.
     */
    private val filterValuesByModule = LinkedHashMap<String, String>()
    /**
     * Carousel id to the displayName of the chosen filter; these names are appended to See More
     * titles.
     */
    private val filterIdsByModule = LinkedHashMap<String, String>()
    /**
     * Ids of modules that produced a filter row, kept in first-seen order, which sets the order of
     * the suffixes in a See More title.
     */
    private val filteredModuleIds = LinkedHashSet<String>()
    /**
     * Modules flagged refreshIfRecentsChange, mapped to their index in rowModules; the map is
     * emptied at the start of every load.
     */
    val pinnedRowPositions = HashMap<PCDCarouselData, Int>()
    /**
     * Modules flagged refreshIfRecordingsChange, mapped to their index in rowModules, and emptied
     * at the start of every load just like the map above.
     */
    val featuredRowPositions = HashMap<PCDCarouselData, Int>()
    /**
     * Set in onCreate to the current time as a string; it is pushed to the event context and sent
     * with the exit event.
     */
    internal var screenInstanceId: String = ""

    /**
     * Adapter index of the filter row last clicked, or -1; showEmptyState scrolls back to it.
     */
    private var pendingScrollRow = -1
    /**
     * The clicked filter row's selectedIndex at click time, or -1; it is reapplied when that row
     * is rebuilt at the same index after a filter is cleared.
     */
    private var pendingFilterIndex = -1

    /**
     * Any focus change first releases the picture-in-picture view. It re-enables clicking on
     * inline items, because onItemClicked turned that off. It can show a live preview for a
     * program that is airing now in a SpacerRow. Focus on a non-content item hides inline info.
     */
    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?)
    {
        pipController?.releasePipView()
        if (item is ContentData) {
            contentData = item
            if (rowViewHolder is InlineRowPresenter.InlineViewHolder) {
                // onItemClicked turns clicking off for an inline item; moving focus onto it turns
                // clicking back on.
                itemViewHolder!!.view.isClickable = true
                inlineInfoHelper.onFocusChanged()
                if (row is SpacerRow) {
                    pipController?.let {
                        if (contentData?.dataType == ContentData.Type.PROGRAM
                            && contentData?.isAiringNow == true)
                            it.showPipView(item, rowViewHolder, itemViewHolder)
                    }
                }
            }
            // When focus lands on the item whose inline info is already showing, it is handled as
            // a click.
            if (inlineInfoHelper.isSameItem(item)) {
                onItemClicked(itemViewHolder, item, rowViewHolder, row)
            }
        } else {
            inlineInfoHelper.hideInlineInfo()
        }

        // Applied after every selection, once the grid view exists.
        updateFocusScrollStrategy()
    }

    /**
     * BACK stops the playback indicator and is consumed only when inline info was open, which it
     * then closes. PAGE_UP and PAGE_DOWN close inline info and jump to the first or last row.
     * Other keys go to the base class.
     */
    override fun handleKeyUp(keyEvent: KeyEvent) : Boolean
    {
        if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            setPlaybackActive(false)
            if (inlineInfoHelper.isInlineVisible) {
                hideInlineInfo()
                return true
            }
        } else if (keyEvent.keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            hideInlineInfo()
            keyScrollHelper.scrollToFirst(rowsFragment.rowsSupportFragment.verticalGridView)
            return true
        } else if (keyEvent.keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            hideInlineInfo()
            keyScrollHelper.scrollToLast(rowsFragment.rowsSupportFragment.verticalGridView)
            return true
        }
        return super.handleKeyUp(keyEvent)
    }

    /**
     * Switches the grid to item-level focus scrolling only when the first module is full_bleed;
     * nothing here switches it back.
     */
    @SuppressLint("RestrictedApi")
    private fun updateFocusScrollStrategy() {
        if (rowModules.isNotEmpty() && "full_bleed" == rowModules[0].template) {
            rowsFragment.rowsSupportFragment.verticalGridView?.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ITEM
        }
    }

    /**
     * Does nothing unless inline info is visible; focus is put back on the inline view before the
     * panel is hidden.
     */
    private fun hideInlineInfo() {
        if (inlineInfoHelper.isInlineVisible) {
            inlineInfoHelper.focusInlineView()
            inlineInfoHelper.hideInlineInfo()
        }
    }

    /**
     * Handles two kinds of items: ContentData, which is handled only when a uiFragmentInterface is
     * present, and PCDFilterData. Each has its own path, described below.
     */
    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?)
    {
        selectedModuleData = null
        val rows = rowModules
        if (item is ContentData && uiFragmentInterface != null) {
            ContentTypeMapper.findPosition(item, row as ListRow?)
            // The row's adapter index picks its module from rowModules, which depends on both
            // lists being filled in the same order by loadCarousels.
            selectedRowIndex = rowsAdapter.indexOf(row)
            selectedModuleData = if (selectedRowIndex in rows.indices) rows[selectedRowIndex] else null
            val moduleData = selectedModuleData!!
            // Referrer positions are 1-based. For example, the second item of the third row gives
            // a row position of "3" and a list item position of "2".
            referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.value
            referrerInfo.ReferrerSourceTitle = selectedModuleData?.title
            referrerInfo.ReferrerSourceQuery = selectedModuleData?.path
            val sourcePosition = rowsAdapter.indexOf(row as ListRow) + 1
            referrerInfo.ReferrerRowPosition = sourcePosition.toString()
            referrerInfo.ReferrerSourceTemplateId = moduleData.template
            val position = ContentTypeMapper.findPosition(item, row) + 1
            referrerInfo.ReferrerSourceListItemPosition = position.toString()
            EventHub.instance.referrerInfo.fillWith(referrerInfo)

            if (row is SpacerRow) {
                pipController?.releasePipView()
            }
            // A "See More" tile opens PcdSeeMoreFragment. Its title comes from the see_all_title
            // string, with {SECTION_TITLE} replaced by the section title.
            if ("See More" == item.contentId) {
                val seeAllTitle = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.see_all_title)
                val path = moduleData.path
                var sectionTitle = moduleData.title
                // App sections outside the filterable set keep the plain section title
                val isPlainAppSection = StringUtils.isNotEmpty(path) && path.startsWith("app:")
                        && !PCDConstants.filterableAppSections.contains(
                    path.split(":", "?")
                        .let { if (path.isNotBlank() && it.size > 1) it[1] else "" }
                )
                // For a path like "app:movies?sort=a", splitting on ':' and '?' gives "movies".
                // Suffixes are added unless that id is missing from filterableAppSections; paths
                // that don't start with "app:" always get them. Each filtered module with a
                // display name adds " - name", giving for example "Movies - Comedy - HD".
                if (!isPlainAppSection) {
                    for (moduleId in filteredModuleIds) {
                        if (StringUtils.isNotEmpty(filterIdsByModule[moduleId])) {
                            sectionTitle = sectionTitle + " - " + filterIdsByModule[moduleId]
                        }
                    }
                }
                val title = seeAllTitle!!.replace("{SECTION_TITLE}", sectionTitle)
                val fragment = PcdSeeMoreFragment(moduleData, title)
                fragment.setOriginInfo("home")
                val bundleData = Bundle()
                val gson = Gson()

                // The screen params go in as JSON under "mandatory_filter_map", and the current
                // selectedFilters go in as JSON under "screen_params_map".
                bundleData.putString("mandatory_filter_map", gson.toJson(carouselModuleModel.getScreenParams()))
                val rowFilters = Gson().toJson(selectedFilters)
                bundleData.putString("screen_params_map", rowFilters)
                fragment.setArguments(bundleData)
                fragment.setNetwork(this.network)
                (uiFragmentInterface as FragmentNavigator).pushUIFragment(fragment, true)
            } else if (rowViewHolder is InlineRowPresenter.InlineViewHolder) {
                // The item stays unclickable until onItemSelected re-enables it. Content in rows
                // whose holder isn't inline only records referrer info.
                itemViewHolder!!.view.isClickable = false
                if (ContentData.Type.NETWORK == item.dataType) {
                    openNetworkScreen(item)
                } else if (ContentData.Type.SERVICE == item.dataType) {
                    openServiceScreen(item.serviceData)
                } else if (ContentData.Type.ACTION_BUTTON == item.dataType) {
                    // Action id 2 is the only id onContentChosen reacts to, so action buttons
                    // reach ContentDetailScreen this way.
                    onContentChosen(Action(2L), item)
                } else {
                    inlineInfoHelper.showInlineInfoFor(
                            rowViewHolder.inlineContainer,
                            item,
                            itemViewHolder.view,
                            ContentClickContext(network)
                    )
                }
            }
        } else if (item is PCDFilterData) {
            // Remembers the clicked row and its selection before the click, so the row that
            // loadCarousels rebuilds can be reselected and scrolled back to.
            selectedRowIndex = rowsAdapter.indexOf(row)
            pendingScrollRow = selectedRowIndex
            pendingFilterIndex = if (row is SelectableListRow) row.selectedIndex else -1
            // If no module sits at the row's index, the filter click has no effect.
            val moduleData = if (selectedRowIndex in rows.indices) rows[selectedRowIndex] else null
            moduleData?.let {
                val viewHolder = itemViewHolder as ModuleViewHolder
                val list = ArrayList(moduleData.filterDataList)
                // Clicking the filter that is already selected deselects it and asks the holder's
                // listener to reload without it. Otherwise the previous selection, which may be
                // absent, is cleared and rebound. Then the clicked filter is marked and rebound.
                // SELECT_ALL reloads through onCarouselRequested, and any other filter is applied
                // through onCarouselDataChanged.
                if (item.isSelected) {
                    item.isSelected = false
                    viewHolder.bindContent(item, row, list)
                    viewHolder.listener.onCarouselRequested(moduleData)
                } else {
                    val selectedFilter = list.firstOrNull { it.isSelected }
                    selectedFilter?.isSelected = false
                    viewHolder.bindContent(selectedFilter, row, list)
                    item.isSelected = true
                    viewHolder.bindContent(item, row, list)
                    if ("SELECT_ALL" == item.filterKey) {
                        viewHolder.listener.onCarouselRequested(it)
                        return
                    }
                    viewHolder.listener.onCarouselDataChanged(it, item)
                }
            }
        }
    }

    /**
     * Applies one filter choice. With removeOtherFilter set, all three maps are wiped so this
     * filter becomes the only one. For example, picking genre=comedy on carousel "c1" stores
     * genre→comedy, c1→comedy and c1→its display name. The rows are then cleared and reloaded, and
     * filtersChanged is set false so the rebuilt row uses its default selection.
     */
    override fun onCarouselDataChanged(carousel: PCDCarouselData, filterData: PCDFilterData) {
        val itemIds = filterIdsByModule
        val currentSelectionValues = filterValuesByModule
        val currentFilterParams = selectedFilters
        if (carousel.removeOtherFilter) {
            currentFilterParams.clear()
            currentSelectionValues.clear()
            itemIds.clear()
        }
        currentFilterParams[filterData.filterKey] = filterData.filterValue
        currentSelectionValues[carousel.id] = filterData.filterValue
        itemIds[carousel.id] = filterData.displayName
        filtersChanged = false
        clearRows()
        setPlaybackActive(true)
        loadCarousels()
    }

    /**
     * Replaces one row in place at the given adapter index. Empty carousels are skipped, and so
     * are full_bleed and non-CONTENT ones, although the completion log still runs for those last
     * two whenever the carousel has content.
     */
    fun refreshCarousel(index: Int, carousel: PCDCarouselData) {
        if (carousel.contentDataList.isNotEmpty()) {
            if ("full_bleed" != carousel.template
                    && carousel.contentType == PCDConstants.PCDContentType.CONTENT) {
                rowsAdapter.replace(index, carouselRowFactory.buildRow(carousel, tvRecordButtonPresenter))
                rowsAdapter.notifyArrayItemRangeChanged(index, 1)
            }
            EventHub.instance.info("PCDTVFragment", "Carousel Refresh Complete")
        }
    }

    /**
     * Removes a filter. It needs a non-null carousel whose filterDataList isn't empty, because the
     * key to drop is taken from the first entry. With removeOtherFilter set, every stored filter
     * is dropped.
     */
    override fun onCarouselRequested(carousel: PCDCarouselData?) {
        val itemIds = filterIdsByModule
        val currentSelectionValues = filterValuesByModule
        val currentFilterParams = selectedFilters
        if (carousel!!.removeOtherFilter) {
            currentFilterParams.clear()
            currentSelectionValues.clear()
            itemIds.clear()
        }
        val filterDataList = carousel.filterDataList
        currentFilterParams.remove(filterDataList.first().filterKey)
        currentSelectionValues.remove(carousel.id)
        itemIds.remove(carousel.id)
        // When SELECT_ALL is the first entry, the saved selection is dropped so the rebuilt row
        // falls back to its default index.
        if ("SELECT_ALL" == filterDataList.first().filterKey) {
            pendingFilterIndex = -1
        }
        filtersChanged = true
        clearRows()
        setPlaybackActive(true)
        loadCarousels()
    }

    /**
     * Restarts the screen stream with the current filter maps. Each emitted module adds at most
     * one row. addingFirst marks that the first emission has arrived. addingFirstRow marks that
     * the first row has been added, which is when alignment and offset are set.
     */
    private fun loadCarousels() {
        disposeLoadSubscription()
        pinnedRowPositions.clear()
        featuredRowPositions.clear()
        disposeFilterSubscriptions()
        setPlaybackActive(true)
        var addingFirst = false
        var addingFirstRow = false
        val screenFlowable = carouselModuleModel.getScreenWithFilters(selectedFilters, filterValuesByModule) as io.reactivex.rxjava3.core.Observable<PCDCarouselData>
        loadSubscription = screenFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { modules ->
                if (!addingFirst) {
                    this.clearRows()
                    setPlaybackActive(false)
                }
                allModules.add(modules)
                // A module with no content and no filters adds no row, but it still counts as the
                // first emission.
                if (modules.contentDataList.isNotEmpty() || modules.filterDataList.isNotEmpty()) {
                    val template = modules.template
                    var addedSomething = false
                    var addedRow = false

                    // A full_bleed module is added as a ModuleItem, and it is marked as a network
                    // child page when the screen name is "Network Page".
                    if ("full_bleed" == template) {
                        if ("Network Page" == getScreenName()) {
                            modules.isNetworkChildPage = true
                        }
                        rowsAdapter.add(FullBleedPresenter.ModuleItem(modules))
                        addedSomething = true
                    }
                    if (modules.contentType == PCDConstants.PCDContentType.FILTER
                            && modules.filterDataList.isNotEmpty()) {
                        val filters = modules.filterDataList

                        // Keep the previously selected filter when its row is rebuilt at the same position
                        var selectedFilterIndex = -1
                        // The saved selection is restored only after a filter was cleared, and
                        // only for the row whose insert index matches the clicked row. For
                        // example, if the clicked row sat at index 2 with selectedIndex 3, the row
                        // added while size() is 2 gets selectedIndex 3.
                        if (pendingFilterIndex != -1 && filtersChanged) {
                            if (pendingScrollRow == rowsAdapter.size()) {
                                selectedFilterIndex = pendingFilterIndex
                            }
                        }

                        // The three filter templates map to their row and presenter types; any
                        // other template gives null, and no row is added.
                        val filterRow: SelectableListRow? = when (template) {
                            "filter_small_logo_horizontal" -> {
                                val listRowAdapter = ArrayObjectAdapter(SmallLogoPresenter(this))
                                for (filterData in filters) {
                                    listRowAdapter.add(filterData)
                                }
                                RatingRow(listRowAdapter).also { row ->
                                    row.selectedIndex = when(selectedFilterIndex != -1){
                                        true -> selectedFilterIndex
                                        // Without a restored index, the row uses
                                        // AnonymousCredentials.defaultSelectedIndex for the
                                        // module.
                                        false -> AnonymousCredentials.defaultSelectedIndex(modules)
                                    }
                                }
                            }
                            "filter_small_poster_horizontal" -> {
                                val listRowAdapter = ArrayObjectAdapter(SmallPosterPresenter(this))
                                for (filterData in filters) {
                                    listRowAdapter.add(filterData)
                                }
                                RatingRow(listRowAdapter).also { row ->
                                    row.selectedIndex = when(selectedFilterIndex != -1){
                                        true -> selectedFilterIndex
                                        false -> AnonymousCredentials.defaultSelectedIndex(modules)
                                    }
                                }
                            }
                            "filter_button_horizontal" -> {
                                val listRowAdapter = ArrayObjectAdapter(ButtonFilterHorizontalPresenter(this))
                                for (filterData in filters) {
                                    listRowAdapter.add(filterData)
                                }
                                FilterButtonRow(listRowAdapter).also { row ->
                                    row.selectedIndex = when(selectedFilterIndex != -1){
                                        true -> selectedFilterIndex
                                        false -> AnonymousCredentials.defaultSelectedIndex(modules)
                                    }
                                }
                            }
                            else -> null
                        }
                        if (filterRow != null) {
                            rowsAdapter.add(filterRow)
                            // Only modules that actually produced a filter row are recorded here.
                            filteredModuleIds.add(modules.id)
                            addedRow = true
                        }
                    } else {
                        // A CONTENT module gets a carousel row unless it was already added as
                        // full_bleed; either way, adding something counts as adding a row.
                        if (!addedSomething
                            && modules.contentType == PCDConstants.PCDContentType.CONTENT)
                        {
                            rowsAdapter.add(carouselRowFactory.buildRow(modules, tvRecordButtonPresenter))
                            addedSomething = true
                        }
                        addedRow = addedSomething
                    }
                    // The module's index in rowModules is the index of its row, and it is stored
                    // for modules that refresh when recents or recordings change.
                    if (addedRow) {
                        rowModules.add(modules)
                        val moduleIndex = rowModules.size - 1
                        if (modules.refreshIfRecentsChange) {
                            pinnedRowPositions[modules] = moduleIndex
                        }
                        if (modules.refreshIfRecordingsChange) {
                            featuredRowPositions[modules] = moduleIndex
                        }
                        // Only the first added row sets the list alignment, which is
                        // DEFAULT_POSITION for a full-bleed row, and the content offset.
                        if (!addingFirstRow) {
                            val fullBleed = "full_bleed" == template
                            if (fullBleed) {
                                rowsFragment.rowsSupportFragment?.setAlignment(DEFAULT_POSITION)
                            }
                            rowsFragment.applyContentOffset(fullBleed, modules.showTitle)
                        }
                        addingFirstRow = true
                    }
                }
                // The first emission hides the no-results view, even when it added no row.
                if (!addingFirst) {
                    noResultsView.visibility = View.GONE
                }
                addingFirst = true
            }, { throwable ->
                setPlaybackActive(false)
                // Errors stop the indicator and go to showEmptyState, which shows the no-results
                // view only when no rows were added.
                showEmptyState(throwable)
                EventHub.instance.error(LOG_TAG, "Error occurred while loading PCD data {}", throwable.message)
                disposeLoadSubscription()
            }, {
                // A stream that completes without emitting anything shows the empty state with no
                // error.
                if (!addingFirst) {
                    showEmptyState(null)
                }
            })

    }

    /**
     * With rows present and every one a FILTER row, appends a message row saying the filter gave
     * no carousels. With no rows, clears the adapter, shows the no-results view, announces the
     * empty message after announceDelay ms, and logs any throwable.
     */
    fun showEmptyState(throwable: Throwable?) {
        if (!rowModules.isNullOrEmpty()) {
            if (rowModules.all { it.contentType == PCDConstants.PCDContentType.FILTER }) {
                val presenter = PcdNoCarouselPresenter()
                val listRowAdapter = ArrayObjectAdapter(presenter)
                listRowAdapter.add((AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.pcd_empty_carousal_response_for_filter))
                val row = GenreRow(listRowAdapter)
                rowsAdapter.add(row)
            }
        } else {
            rowsAdapter.clear()
            noResultsView.visibility = View.VISIBLE
                AppManager.mainController.getVoiceOver().announceDelayed(
                    announceDelay,
                    (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.empty_content_state_message)
                )
            throwable?.let {
                EventHub.instance.error(LOG_TAG, "Error occurred while loading PCD carousels : {}", it)
            }
        }
        // Move the selection back to the row of the last clicked filter
        if (pendingScrollRow != -1 && !rowModules.isNullOrEmpty()) {
            // Posts the fragment's own selection runnable with this row, smooth-scrolled.
            rowsFragment.setSelectedPosition(pendingScrollRow, true)
        }
    }

    /**
     * Clears the row lists and the adapter only; the filter maps and position maps are left as
     * they are.
     */
    fun clearRows() {
        rowModules.clear()
        allModules.clear()
        rowsAdapter.clear()
    }

    /**
     * The field is set to null only when a live subscription is disposed.
     */
    fun disposeLoadSubscription() {
        loadSubscription?.let {
            if (!it.isDisposed) {
                it.dispose()
                loadSubscription = null
            }
        }
    }

    /**
     * Disposes the two public subscriptions the same way, setting each to null only when it was
     * still live.
     */
    private fun disposeFilterSubscriptions() {
        filterSubscription?.let {
            if (!it.isDisposed) {
                it.dispose()
                filterSubscription = null
            }
        }

        secondarySubscription?.let {
            if (!it.isDisposed) {
                it.dispose()
                secondarySubscription = null
            }
        }
    }

    /**
     * Returns "Home" until onCreate has created the model.
     */
    override fun getScreenName(): String {
        return if (this::carouselModuleModel.isInitialized) carouselModuleModel.screenName else "Home"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stash requested network and source info
        super.onCreate(savedInstanceState)
        // network keeps a null from the arguments, while sourceNetwork falls back to an empty
        // string.
        if(arguments!=null) {
            network = arguments?.getString("network")
            sourceMenu = arguments?.getString("source_menu") ?: ""
            sourceContentType = arguments?.getString("source_content_type") ?: ""
            sourceNetwork = arguments?.getString("network") ?: ""
            sourceConfig = arguments?.getString("source_config") ?: ""
        }
        screenInstanceId = TimeUtils.now().toString()
        // Preselect the network filter when a network was passed in
        if (StringUtils.isNotEmpty(sourceNetwork)) {
            selectedFilters["network"] = sourceNetwork
        }
        // The model is built from the three source strings and the app's client config, network
        // config and guide API.
        carouselModuleModel = CarouselModuleModel(
            sourceMenu,
            sourceContentType,
            sourceConfig,
            (AppManager.appDependencies as ConnectComponentImpl).clientConfig,
            (AppManager.appDependencies as ConnectComponentImpl).networkConfig,
            (AppManager.appDependencies as ConnectComponentImpl).guideApi.get()
        )

        // Both listener fields point at this fragment and are attached to the child fragment in
        // onViewCreated.
        itemClickListener = this
        itemSelectedListener = this
        rowsAdapter = ArrayObjectAdapter(PcdPresenterSelector(requireContext(), this))
        tvRecordButtonPresenter = TVRecordingEntryPoint(tvController, uiFragmentInterface)
        carouselRowFactory = CarouselRowBuilder(2)
        filterRowFactory = AnonymousCredentials(0)
        filterHelper = CarouselRefresher(carouselModuleModel.getScreenParams(), selectedFilters)
        val activity = (uiFragmentInterface as FragmentNavigator).activity
        // Without an activity there is no PipRowController, and every picture-in-picture call is
        // skipped through the safe calls.
        activity?.let { pipController = PipRowController(it) }
    }

    /**
     * Creates inlineInfoHelper here, so the selection, click and key handlers depend on the view
     * having been created. The layout must contain no_results.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.module_container_layout, container, false)
        noResultsView = view.findViewById(R.id.no_results)!!
        inlineInfoHelper = InlineModules.createInlineModule(uiFragmentInterface, tvController, InlineCallbacks(this))
        return view
    }

    /**
     * Clears the filters and instance id in the event context, publishes the exit event for this
     * instance, and disposes both kinds of subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventHub.instance.eventContext.setFilters("")
        EventHub.instance.eventContext.setScreenInstanceId("")
        EventHub.instance.publish(ExitViewedScreenEvent(screenName, screenInstanceId))
        disposeLoadSubscription()
        disposeFilterSubscriptions()

    }

    override fun onResume() {
        super.onResume()
        // Pushes this screen's params back into the event context, since onDestroy of another
        // screen may have cleared them.
        EventHub.instance.eventContext.setFilters(carouselModuleModel.toScreenParamString())
    }

    override fun onStart() {
        super.onStart()
        // Hides the title when the restored selection is past the second row.
        if (rowsFragment.selectedPosition > 1) {
            rowsFragment.titleView.visibility = View.INVISIBLE
        }
    }

    override fun onStop() {
        super.onStop()
        pipController?.releasePipView()
    }

    /**
     * Adds the child row fragment once, identified by its tag. For a "network" source, the title
     * comes from the "network_title" argument or from the screen config, and it is written back as
     * "screen_title". The child shares this fragment's arguments. commitNow attaches the child
     * synchronously.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventHub.instance.eventContext.setFilters(carouselModuleModel.toScreenParamString())
        EventHub.instance.eventContext.setScreenInstanceId(screenInstanceId)
        val fragmentManager = childFragmentManager
        if (fragmentManager.findFragmentByTag("PCDFragment") == null) {
            var title = ""
            if (sourceContentType == "NETWORK".lowercase(Locale.ROOT)) {
                arguments?.getString("network_title")?.let {
                    title = it
                } ?: run {
                    title = carouselModuleModel.readScreenConfig()?.screeTitle
                        ?.let { carouselModuleModel.dictionary.getStringByKey(it) } ?: ""
                }
                arguments?.putString("screen_title", title)
            } else {
                title = carouselModuleModel.readScreenConfig()?.screeTitle
                    ?.let { carouselModuleModel.dictionary.getStringByKey(it) } ?: ""
            }
            val rowFragment = if (sourceContentType == "NETWORK".lowercase(Locale.ROOT)) {
                PcdNetworkTitleFragment()
            } else {
                PcdTitleFragment()
            }
            rowFragment.arguments = this.arguments
            rowsFragment = rowFragment
            rowsFragment.let {
                it.setOnItemViewClickedListener(itemClickListener)
                it.setOnItemViewSelectedListener(itemSelectedListener)
                it.adapter = rowsAdapter
                it.setTitle(title)
                it.contentOffset = R.dimen.browse_all_and_filter_content_offset
                val transaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.module_fragment_container, it, "PCDFragment")
                transaction.commitNow()
            }
        }
        // Loads only when no rows are held and at least one source string is set; otherwise it
        // shows the empty state with an error.
        if (rowModules.isEmpty()) {
            if (StringUtils.isNotEmpty(sourceMenu) || StringUtils.isNotEmpty(sourceContentType) || StringUtils.isNotEmpty(sourceConfig)) {
                loadCarousels()
            } else {
                showEmptyState(Throwable("PCDTVFragment loaded without a source"))
            }
        }
    }

    /**
     * NETWORK items use their contentId as the logo instead of the one NetworkLogoBinder picks.
     * The logo is passed as "network" only when it isn't empty.
     */
    override fun onContentAction(originalItem: ContentData, action: String?) {
        if (uiFragmentInterface != null) {
            val bundleData = Bundle()
            var logo = NetworkLogoBinder.chooseLogoName(originalItem, action)
            if (originalItem.dataType == ContentData.Type.NETWORK) {
                logo = originalItem.contentId
            }
            if (StringUtils.isNotEmpty(logo)) {
                bundleData.putString("network", logo)
            }
            (uiFragmentInterface as FragmentNavigator).pushContent(originalItem, bundleData)
        }
    }

    override fun onContentChosen(action: Action, contentData: ContentData) {
        // Reacts only to ACTION_BUTTON content with action id 2, the pairing onItemClicked sends,
        // and only when an actionButton is present.
        if (contentData.dataType == ContentData.Type.ACTION_BUTTON && action.id == 2L) {
            val button = contentData.actionButton
            if (button != null) {
                EventHub.instance.debug("PCDTVFragment","Sub-navigation Selected - " + button.name)
                val detailScreen = ContentDetailScreen(contentData.actionButton)
                (uiFragmentInterface as FragmentNavigator).pushUIFragment(detailScreen, true)
            }
        }
    }

    companion object {
        /**
         * The alignment applied when the first row added is full_bleed.
         */
        private const val DEFAULT_POSITION = 0
        private const val LOG_TAG = "PCDTVFragment"
    }

}
