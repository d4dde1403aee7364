/*
 * Shows a TV details screen for a series or one of its episodes, built from Leanback rows kept in
 * a SparseArrayObjectAdapter whose keys are the INDEX_ constants, so each kind of row has a fixed
 * slot whatever order the data arrives in. onCreate builds the SeasonPresenter with its
 * EpisodeState model, onCreateView makes this fragment the presenter's view and creates the row
 * presenters, and loadSeriesData starts the load. The presenter then calls the show* methods,
 * which fill or clear slots and hide the spinner. Key handlers steer D-pad focus around the season
 * row and the inline details module, and picking inline content swaps in a new fragment and
 * records navigation data in EventHub.
 */
package tv.details.series

import ui.alert.ErrorAlert
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.j_2
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.SparseArrayObjectAdapter
import app.tv.browse2.ContentCardOptions
import app.tv.browse2.ContentCardPresenter
import browse.EmptyRow
import app.tv.browse2.EmptyRowPresenter
import app.tv.browse2.PosterRow
import app.tv.browse2.InlineRowPresenter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.NavigationInfo
import com.symerex.client.connect.core.models.EpisodeGroups
import com.symerex.client.connect.core.models.EpisodeInfoModel
import com.symerex.client.connect.core.models.SeasonsSource
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.modules.InlineModules
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import tilelist.ContentItem
import app.errors.ErrorCodeBuilder
import app.localization.LocalizedStrings
import app.ui.rows.ContentTypeMapper
import seasons.ContentHost
import app.seasons.EpisodeInfoPresenter
import app.seasons.EpisodeRowPresenter
import seasons.RetryLoader
import app.seasons.SeasonHeaderPresenter
import app.seasons.SeriesInfoPresenter
import app.deferred.EpisodeState
import app.deferred.SeasonPresenter
import app.deferred.SeasonView
import app.tvdetails.DetailsFragment

/**
 * Serves as the presenter's SeasonView and is handed to the season header and episode row
 * presenters in onCreateView as their listener and focus host.
 */
class SeriesEpisodeDetailsFragment : DetailsFragment(), SeasonView,
    SeasonHeaderPresenter.SeasonHeaderListener,
    ContentHost,
    RetryLoader {
    /**
     * Created in onCreate with viewModel as its model; onCreateView attaches this fragment as its
     * view, and the show* callbacks arrive through it.
     */
    lateinit var detailsPresenter: SeasonPresenter
    /**
     * Presents the season entries of episodesRow; it is built in onCreateView, so
     * showInitialSeason depends on onCreateView having run.
     */
    lateinit var episodesPresenter: SeasonHeaderPresenter
    /**
     * Registered for EpisodeListRow in createPresenterSelector; being lateinit and set in
     * onCreateView, reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var posterPresenter: InlineRowPresenter
    /**
     * Item presenter for both the playable and the upcoming episode adapters that showSeason
     * builds.
     */
    lateinit var episodePresenter: EpisodeRowPresenter
    /**
     * Assigned in createDetailsAdapter; set(key, row) replaces whatever a slot held and clear(key)
     * removes it, so show* calls can repeat without duplicating rows.
     */
    lateinit var rowsAdapter: SparseArrayObjectAdapter
    /**
     * Built in onCreate from the fragment's content arguments; also read by resolveContent,
     * onRecordingsRefresh and getScreenName.
     */
    lateinit var viewModel: EpisodeState
    /**
     * Row of playable episodes, or null when the last showSeason had none; kept so
     * onInlineDismissed can rebind its items.
     */
    var relatedRow: EpisodeListRow? = null
    /**
     * Row of upcoming episodes, or null when there were none; refreshed on inline dismissal just
     * like relatedRow.
     */
    var upcomingRow: EpisodeListRow? = null

    // episode list row
    @JvmField
    var episodesRow: ListRow? = null
    /**
     * One shared EmptyRow that showReference and showEpisodeInfo put in the actions slot;
     * EmptyRowPresenter draws it.
     */
    val actionsRow = EmptyRow()

    // episode id that controls which episode is highlighted in the EPISODES row
    @JvmField
    var selectedEpisodeId: String? = null
    /** The last non-null content shown by the header. */
    var contentData: ContentData? = null

    /**
     * Set by loadSeriesData before each load; trackContentView sends the content analytics only
     * while it is true and then clears it, so each load reports once.
     */
    var awaitingData: Boolean = false

    /**
     * Resolves localized titles such as the full-episodes label and is handed to
     * SeasonHeaderPresenter.
     */
    val stringProvider: LocalizedStrings =
        AppManager.component.networkConfig

    /**
     * Returns true only for the two single-season jumps and the swallowed DOWN. Every other key is
     * passed to the base class, but its answer is dropped, so the method returns false.
     */
    override fun handlePlaybackKeyDown(event: KeyEvent): Boolean {
        // with a single season entry, DOWN on the header jumps to position 2 and UP
        // from position 2 returns to the header
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (episodesRow != null) {
                // The jump applies only when the season row holds exactly one entry, so there is
                // nothing to choose within it.
                if (episodesRow!!.adapter.size() == 1) {
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (detailsFragment.selectedPosition == 0) {
                            // Position 1 is skipped on the way down.
                            detailsFragment.setSelectedPosition(2, true)
                            return true
                        }
                    }
                    else if (!this.detailsModule.isInlineVisible
                        && event.keyCode == KeyEvent.KEYCODE_DPAD_UP
                    ) {
                        // UP is taken over only while the inline module is hidden, so the inline
                        // view keeps its own UP handling.
                        if (detailsFragment.selectedPosition == 2) {
                            detailsFragment.setSelectedPosition(0, true)
                            return true
                        }
                    }
                }
            }
        }

        // DOWN is swallowed on the second-to-last row; any other key goes to the base class,
        // whose result is not used
        val indexInline = rowsAdapter.size() - 1
        var handled = false
        if (detailsFragment.selectedPosition == indexInline - 1
            && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
        ) {
            handled = true
        }
        else {
            super.handlePlaybackKeyDown(event)
        }

        return handled
    }

    /**
     * Builds a retry alert. Retry clears every row and asks the presenter to load again, so the
     * show* callbacks refill the adapter from empty. Cancel pops this fragment when a navigator is
     * present.
     */
    override /* final */ fun showError(e: Throwable) {
        val nhe = RestUtil.diagnosticCode(e)
        // The message holds a NET code only when RestUtil finds a diagnostic code for the
        // throwable; otherwise it is empty. run passes on describe()'s result after recordError
        // has logged e.
        val c = if (nhe == null) "" else ErrorCodeBuilder(
            "NET"
        ).run {
            subcode = nhe
            recordError(e)
            describe()
        }
        // The alert's title carries the throwable's string form.
        val builder = ErrorAlert.Builder(" error: " + e)
        builder.message = c
        builder.setRetryListener(object : ErrorAlert.RetryListener {
            override fun onCancel() {
                val navigator = uiFragmentInterface
                if (navigator != null) {
                    (navigator as FragmentNavigator).doPop(true)
                }
            }

            override fun onRetry() {
                with(this@SeriesEpisodeDetailsFragment) {
                    rowsAdapter.clear()
                    detailsPresenter.loadContent()
                }
            }
        })
        builder.checkNetworkError(context)
        builder.showWithoutActivity()
    }

/// view

    override /* final */ fun showSeason(groups: EpisodeGroups, episodeId: String?) {
        this.selectedEpisodeId = episodeId

        // refresh the season row
        if (episodesRow != null) {
            // Rebinds every season entry so the highlight follows the new id; the cast holds
            // because showInitialSeason builds this adapter as an ArrayObjectAdapter.
            episodesRow!!.adapter.run {
                (this as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, size())
            }
        }

        // Playable episodes go into the INDEX_RELATED_CONTENT slot as an EpisodeListRow; when
        // there are none, the slot and relatedRow are cleared.
        if (StringUtils.isNotEmpty(groups.playableEpisodes)) {
            val titleAdapter = ArrayObjectAdapter(episodePresenter)
            titleAdapter.addAll(0, groups.playableEpisodes)
            relatedRow = EpisodeListRow(titleAdapter).also {
                rowsAdapter.set(INDEX_RELATED_CONTENT, it)
            }
        }
        else {
            this.relatedRow = null
            rowsAdapter.clear(INDEX_RELATED_CONTENT)
        }

        // create upcoming episode category if present
        if (StringUtils.isNotEmpty(groups.upcomingEpisodes)) {
            val titleAdapter = ArrayObjectAdapter(episodePresenter)
            titleAdapter.addAll(0, groups.upcomingEpisodes)
            val row = EpisodeListRow(titleAdapter)
            this.upcomingRow = row
            val strings = AppManager.component.networkConfig
            val title = strings.getResolvedString(R.string.upcoming_episodes_title)
            val header = HeaderItem(0, title)
            header.contentDescription = StringUtils.combine(
                title,
                strings.getResolvedString(R.string.accessibility_heading)
            )
            row.headerItem = header
            rowsAdapter.set(INDEX_UPCOMING_EPISODES, row)
        }
        else {
            rowsAdapter.clear(INDEX_UPCOMING_EPISODES)
            this.upcomingRow = null
        }
    }

    /**
     * Left empty: header content arrives through showReference or showEpisodeInfo instead.
     */
    override /* final */ fun showContent(data: ContentData) {
    }

    /**
     * Fills the recommendations slot when the list has items and clears it for a null or empty
     * list. Each call makes a new TVRecordingEntryPoint for the card options.
     */
    override /* final */ fun showContentList(list: List<ContentData>?) {
        if (StringUtils.hasItems(list)) {
            // related content row
            val contentOptions =
                ContentCardOptions(2)
            contentOptions.recordingListener =
                TVRecordingEntryPoint(tvController, uiFragmentInterface)
            val relatedAdapter = ContentCardPresenter(contentOptions)
            rowsAdapter.set(
                INDEX_RECOMMENDED_CONTENT,
                j_2.relatedContentRow(
                    relatedAdapter,
                    list
                ))
        }
        else {
            rowsAdapter.clear(INDEX_RECOMMENDED_CONTENT)
        }
    }

    /**
     * Puts the series recording model in the header slot, where the selector maps it to
     * SeriesInfoPresenter. It also hides the spinner that loadSeriesData showed and reports the
     * content.
     */
    override /* final */ fun showReference(recordingModel: SeriesRecordingModel) {
        if (tvController != null) {
            (tvController as TvControllerFragment).hideSpinner()
        }

        rowsAdapter.set(INDEX_HEADER_CONTENT, recordingModel)
        rowsAdapter.set(INDEX_ACTIONS_CONTENT, actionsRow)
        trackContentView(recordingModel.content)
    }

    /**
     * Writes to the same header slot as showReference, so whichever of the two runs later decides
     * the header; the model is drawn by EpisodeInfoPresenter.
     */
    override /* final */ fun showEpisodeInfo(model: EpisodeInfoModel) {
        if (tvController != null) {
            (tvController as TvControllerFragment).hideSpinner()
        }

        rowsAdapter.set(INDEX_HEADER_CONTENT, model)
        rowsAdapter.set(INDEX_ACTIONS_CONTENT, actionsRow)
        trackContentView(model.episode2)
    }

/// internals

    override /* final */ fun showInitialSeason(seasons: SeasonsSource, groups: EpisodeGroups) {
        // Builds the season row only when either episode group has items. Seasons with empty names
        // are left out; if none remain, one full-episodes item is added, flagged when any season
        // has playable episodes. For example, seasons named "" and "" with the second playable
        // give one full-episodes item flagged true, while an empty season list gives one flagged
        // false.
        val seasonList = seasons.seasons

        if (StringUtils.isNotEmpty(groups.playableEpisodes) || StringUtils.isNotEmpty(
                groups.upcomingEpisodes
            )
        ) {
            val rowAdapter = ArrayObjectAdapter(episodesPresenter)
            if (StringUtils.isNotEmpty(
                    seasonList
                )
            ) {
                var includeHighlight = false
                for (contentItem in seasonList) {
                    if (contentItem.name.isNotEmpty()) rowAdapter.add(contentItem)
                    if (contentItem.hasPlayableEpisodes) {
                        includeHighlight = true
                    }
                }
                if (rowAdapter.size() == 0) {
                    rowAdapter.add(
                        ContentItem(
                            stringProvider.getResolvedString(R.string.full_episodes_title),
                            includeHighlight
                        )
                    )
                }
            }
            else {
                rowAdapter.add(
                    ContentItem(
                        stringProvider.getResolvedString(R.string.full_episodes_title),
                        false
                    )
                )
            }
            val row = ListRow(rowAdapter)
            episodesRow = row
            rowsAdapter.set(INDEX_ALL_EPISODES, row)
            if (StringUtils.hasItems(seasonList) && !StringUtils.hasText(selectedEpisodeId)
            ) {
                // When seasons exist and no episode id is set yet, the first season's title is
                // used instead.
                this.selectedEpisodeId = seasonList[0].name
            }
        }

        // Drops episode rows from an earlier load; showSeason fills these slots afterwards. The
        // season slot is only replaced, not cleared, when both groups are empty.
        rowsAdapter.clear(INDEX_RELATED_CONTENT)

        rowsAdapter.clear(INDEX_UPCOMING_EPISODES)
    }

    /**
     * Reloads episode info only while the header row (position 0) has focus and an episode is
     * loaded, then empties the inline module if it is showing.
     */
    override /* final */ fun onRecordingsRefresh() {
        if (detailsFragment.selectedPosition == 0) {
            val contentData =
                viewModel.episodeInfo?.episode2
            if (contentData != null) detailsPresenter.loadEpisodeInfo(
                contentData
            )
        }
        if (this.detailsModule.isInlineVisible) {
            this.detailsModule.clearContent()
        }
    }

    /**
     * Consumes BACK only while the inline module is visible: focus moves back to the inline view
     * before the module is hidden and emptied, and the base class never sees that key.
     */
    override /* final */ fun handleKeyUp(event: KeyEvent): Boolean {
        // BACK closes the active details module
        if (event.keyCode == KeyEvent.KEYCODE_BACK && detailsModule.isInlineVisible) {
            detailsModule.focusInlineView()
            detailsModule.hideInlineInfo()
            detailsModule.clearContent()
            return true
        }
        return super.handleKeyUp(event)
    }

    /**
     * Empties every slot before reloading so no rows from the last load remain.
     */
    override fun onPrepareUi() {
        rowsAdapter.clear()
        this.loadSeriesData()
    }

    /**
     * The cast holds because createPresenterSelector returns a ClassPresenterSelector. rowsAdapter
     * is assigned only here, so the key and show* handlers need this method to have run.
     */
    override /* final */ fun createDetailsAdapter(): ObjectAdapter {
        createPresenterSelector().also { selector ->
            checkNotNull(selector)
            rowsAdapter = SparseArrayObjectAdapter(selector as ClassPresenterSelector)
        }

        return rowsAdapter
    }

    /**
     * EpisodeListRow is registered by its own class, so those rows get posterPresenter rather than
     * the ListRowPresenter used for plain ListRows such as the season row.
     */
    override fun createPresenterSelector(): PresenterSelector {
        return ClassPresenterSelector().also { localPres ->

            localPres.addClassPresenter(
                SeriesRecordingModel::class.java,
                SeriesInfoPresenter(
                    (uiFragmentInterface as FragmentNavigator).activity,
                    recordingHelper,
                    presenterSelectorHelper,
                    false
                )
            )

            // Episode headers get their own presenter with the same helpers as the series header.
            localPres.addClassPresenter(
                EpisodeInfoModel::class.java,
                EpisodeInfoPresenter(
                    (uiFragmentInterface as FragmentNavigator).activity,
                    recordingHelper,
                    presenterSelectorHelper,
                    false
                )
            )

            localPres.addClassPresenter(
                EpisodeListRow::class.java,
                posterPresenter
            )

            localPres.addClassPresenter(
                ListRow::class.java,
                ListRowPresenter(0, false)
            )

            // PosterRow gets its own InlineRowPresenter with the same spacing as the
            // episode rows, not the shared posterPresenter.
            val posterPresenter2 = InlineRowPresenter()
            posterPresenter2.horizontalSpacing = requireContext()
                .resources
                .getDimensionPixelSize(
                    R.dimen.poster_row_margin
                )
            localPres.addClassPresenter(
                PosterRow::class.java,
                posterPresenter2
            )

            localPres.addClassPresenter(
                EmptyRow::class.java,
                EmptyRowPresenter()
            )
        }
    }

    /**
     * get() hands the inline module this screen's rows fragment; the callbacks below react to
     * inline content being chosen or dismissed.
     */
    override /* final */ fun createDetailsLayout(): InlineModules.InlineListener {
        return object : InlineModules.InlineListener() {
            override /* final */ fun get(): RowsSupportFragment {
                return detailsFragment
            }

            /**
             * Replaces this screen with a fragment for the chosen content, passing a network logo
             * name only when one resolves, and then records what was chosen and where it came
             * from.
             */
            override fun onInlineContent(data: ContentData) {
                val args = Bundle()
                val networkLogo = NetworkLogoBinder.chooseLogoName(data, network)
                if (networkLogo != null) {
                    args.putString("network", networkLogo)
                }
                (uiFragmentInterface as FragmentNavigator).createFragment(
                    data,
                    args
                ).also {
                    (uiFragmentInterface as FragmentNavigator).replaceUIFragment(
                        it
                    )
                }

                // update navigation information based on the new content item
                val detailsPosition = ContentTypeMapper.findPosition(data, selectedRow)
                val eventHub = EventHub.getInstance()
                eventHub.navigationInfo.resetNavigationInfo()
                eventHub.navigationInfo.TileType = NavigationInfo.getTileType(data)
                eventHub.navigationInfo.TileName = data.title
                eventHub.navigationInfo.ItemPosition = detailsPosition.toString()
                eventHub.currentContent.fillTileSelectedContentInfo(data)
                // Items from related-content sources also get a recommendation-tile update, while
                // the referrer fields below are set for every item.
                if (data.sourceType == ContentDataSource.Type.RELATED_CONTENT) {
                    eventHub.currentContent
                        .update(data, "Recommendation Tile")
                }
                eventHub.currentContent.ReferrerCategory =
                    ContentInfo.ReferrerCategoryType.RELATED_CONTENT.value
                eventHub.currentContent.ReferrerModuleID = "No Module (Related Content)"
            }

            /**
             * Rebinds both episode rows so their items redraw after the inline panel closes, then
             * binds the selected row back into the module.
             */
            override fun onInlineDismissed() {
                // refresh the episode rows
                if (relatedRow != null) relatedRow!!.adapter.run {
                    notifyItemRangeChanged(0, size())
                }

                if (upcomingRow != null) {
                    upcomingRow!!.adapter.run {
                        notifyItemRangeChanged(
                            0,
                            size()
                        )
                    }
                }
                detailsModule.bindRow(selectedRow)
            }
        }
    }

    /**
     * An episode resolves to the series content when viewModel already has it; any other content,
     * or an episode without a known series, is returned as given.
     */
    override /* final */ fun resolveContent(data: ContentData): ContentData {

        // episodes resolve to the series content when it is known
        if (data.contentKind == ContentData.ContentType.EPISODE) {
            viewModel.seriesModel?.content?.run {
                return this@run
            }
        }

        return data
    }

    /**
     * Null shared ids and networks become empty strings for EpisodeState. recordingHelper is
     * created here, so it already exists when onCreateView builds EpisodeRowPresenter and
     * createPresenterSelector builds the info presenters.
     */
    override /* final */ fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        detailsPresenter = SeasonPresenter()
        val profileId = AppManager.component.profileManager.activeProfileId
        viewModel = EpisodeState(
            contentId,
            refType,
            sharedId ?: "",
            network ?: "",
            profileId,
            isFromHpt,
            metaDataRootId,
            externalProviderId,
            channelIdList
        )
        detailsPresenter.model = viewModel
        recordingHelper = TVRecordingEntryPoint(tvController, uiFragmentInterface)
    }

    /**
     * Presenters are created here rather than in onCreate because they take this fragment as
     * listener and read resources.
     */
    override /* final */ fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        detailsPresenter.view = this

        episodesPresenter = SeasonHeaderPresenter(
            stringProvider
        ).apply {
            this.sectionListener = this@SeriesEpisodeDetailsFragment
            this.focusHost = this@SeriesEpisodeDetailsFragment
            fragment = this@SeriesEpisodeDetailsFragment
        }

        episodePresenter = EpisodeRowPresenter(recordingHelper).apply {
            rowItemEventListener = this@SeriesEpisodeDetailsFragment
        }

        posterPresenter = InlineRowPresenter().apply {
            horizontalSpacing = resources.getDimensionPixelSize(R.dimen.poster_row_margin)
        }

        return inflater.inflate(R.layout.tv_simple_details_fragment, container, false)
    }

    /**
     * Stops the presenter's load before teardown so no show* callback arrives on a destroyed
     * fragment.
     */
    override fun onDestroy() {
        detailsPresenter.disposeLoad()

        super.onDestroy()
    }

    /**
     * With no network it logs a debug event and shows the network error dialog without loading.
     * Otherwise it arms awaitingData, starts the load and shows the spinner that showReference or
     * showEpisodeInfo hides.
     */
    fun loadSeriesData() {

        if (!NetworkUtil.isConnected(context)) {
            // network not connected
            EventHub.getInstance()
                .debug("NET003DEBUG", "DetailsSeriesEpisodeFragment initData() network not available")
            showNetworkErrorDialog("DetailsSeriesEpisodeFragment: no network available")
        }
        else {
            awaitingData = true
            detailsPresenter.loadContent()
            (tvController as TvControllerFragment).showSpinner()
        }
    }

    /**
     * currentContent takes the value even when it is null. The reported type is "recording" for
     * recording content; otherwise it is "catchup" when the recordingtype argument says so, and
     * empty for anything else. The recording id comes from the recordingid argument.
     */
    fun trackContentView(data: ContentData?) {
        currentContent = data
        if (data != null) {
            contentData = data
            if (awaitingData) {
                awaitingData = false
                EventHub.getInstance().currentContent.updateContentData(data)
                arguments?.run {
                    val id = getString("recordingid")
                    var type = ""
                    when (contentType) {
                        ContentData.Type.INDIVIDUAL_RECORDING,
                        ContentData.Type.SERIES_RECORDING -> {
                            type = "recording"
                        }
                        else -> {
                            if ("catchup" == getString("recordingtype")) type = "catchup"
                        }
                    }
                    EventHub.getInstance().currentContent.update(id, false, type)
                }
            }
        }
    }

    /**
     * Loads only when the adapter is empty, so a view rebuilt while rows remain does not fetch
     * again.
     */
    override /* final */ fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (rowsAdapter.size() == 0) {
            this.loadSeriesData()
        }
    }

    /**
     * The name depends on whether episode info has loaded, which a later load can change.
     */
    override fun getScreenName(): String {
        return if (viewModel.episodeInfo != null) "Episode Details"
        else "Series Details"
    }

    /**
     * List row holding the episodes of one category.
     * @param adapter Backend adapter for accessing the presentation data.
     */
    inner class EpisodeListRow(adapter: ArrayObjectAdapter) : ListRow(adapter)

    /**
     * SparseArrayObjectAdapter orders rows by key, so these keys fix the vertical order: header,
     * seasons, playable episodes, upcoming episodes, recommendations, actions. Empty keys take no
     * position, so positions shift as slots fill or clear.
     */
    companion object {
        const val DEFAULT_INDEX7 = 0

        // keys of the rows in the details adapter
        private const val INDEX_HEADER_CONTENT = 0
        private const val INDEX_ALL_EPISODES = 1
        private const val INDEX_RELATED_CONTENT = 2
        private const val INDEX_UPCOMING_EPISODES = 3
        private const val INDEX_RECOMMENDED_CONTENT = 4
        private const val INDEX_ACTIONS_CONTENT = 5
    }
}
