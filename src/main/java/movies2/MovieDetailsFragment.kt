/*
 * Drives a movie details screen whose adapter holds a movie info row and poster rows of related
 * content, each drawn by a presenter chosen by row class. Setup in onActivityCreated runs once per
 * instance: it shows a spinner, asks the view model to load details from the fragment arguments
 * and observes the result, and also observes recommendations unless the client config hides them.
 * onCreate must create viewModel first, and createDetailsAdapter must run before onPrepareUi
 * clears adapter. Selecting related content replaces the screen with a fragment for that content
 * and records navigation and referrer data in the event hub.
 */
package movies2

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.SparseArrayObjectAdapter
import androidx.lifecycle.ViewModelProvider
import app.seasons.MovieInfoPresenter
import app.tv.browse2.PosterRow
import app.tv.browse2.InlineRowPresenter
import app.tvdetails.DetailsFragment
import app.flags.FeatureOverrides
import recordings.RecordingDataObserver
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.NavigationInfo
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.mobile.playback.FragmentUpdateObserver
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.modules.InlineModules
import app.ui.rows.ContentTypeMapper
import moviedetail.MovieDetailViewModel

open class MovieDetailsFragment : DetailsFragment() {
    lateinit var viewModel: MovieDetailViewModel
    lateinit var adapter: SparseArrayObjectAdapter
    /**
     * Guards the one-time setup in onActivityCreated, so a later call on the same instance neither
     * loads again nor adds duplicate observers.
     */
    private var needsSetup = true
    /** The loaded movie, set when the details result arrives. */
    lateinit var contentData: ContentData
    /** The inline player of this screen while one plays here; its content is logged on reload. */
    var playerController: com.symerex.client.connect.tv.playback.InlinePlayerController? = null

    override fun onRecordingsRefresh() {
        // Observes details again only while position e of detailsFragment is 0. Each call replaces
        // the earlier observer.
        if (detailsFragment.selectedPosition == DEFAULT_POSITION) {
            viewModel.detailsResult.removeObservers(this)
            // Uses the same observer type and code 4 as the setup in onActivityCreated, so a
            // refresh re-attaches an equivalent details observer.
            viewModel.detailsResult.observe(this, FragmentUpdateObserver(this, 4))
        }

        if (detailsModule.isInlineVisible) {
            detailsModule.scheduleInject()
        }
    }

    override fun handleKeyUp(event: KeyEvent): Boolean {
        // Back first closes visible inline info and consumes the key. Only when nothing inline is
        // shown does the base class handle it.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val module = detailsModule
            if (module != null && module.isInlineVisible) {
                module.hideInlineInfo()
                module.clearContent()
                return true
            }
        }
        return super.handleKeyUp(event)
    }

    override fun onPrepareUi() {
        adapter.clear()
        viewModel.loadMovieDetails(requireArguments())
    }

    override fun createDetailsAdapter(): ObjectAdapter {
        val presenter = createPresenterSelector()
        // checkNotNull throws IllegalStateException on null. The cast below requires a
        // ClassPresenterSelector, which this class's createPresenterSelector returns unless a
        // subclass overrides it.
        checkNotNull(presenter)

        adapter = SparseArrayObjectAdapter(presenter as ClassPresenterSelector)
        return adapter
    }

    @SuppressLint("RestrictedApi")
    override fun createPresenterSelector(): PresenterSelector {
        val selector = ClassPresenterSelector()
        val activity = (uiFragmentInterface as FragmentNavigator).activity
        val presenter = MovieInfoPresenter(activity, recordingHelper, presenterSelectorHelper, false)
        // Rows are matched to presenters by class: MovieInfoModel rows use the movie info
        // presenter and PosterRow rows use the inline row presenter.
        selector.addClassPresenter(MovieInfoModel::class.java, presenter)

        val resources = requireContext().resources
        // The poster row margin dimension, in pixels, sets the horizontal gap between items in
        // related rows.
        val rowSpacing = resources.getDimensionPixelSize(R.dimen.poster_row_margin)

        val relatedPresenter = InlineRowPresenter()
        relatedPresenter.horizontalSpacing = rowSpacing
        // This RowHeaderPresenter constructor is restricted in leanback, which the RestrictedApi
        // suppression on this method covers.
        relatedPresenter.headerPresenter = RowHeaderPresenter(R.layout.tv_related_row_header_layout, true)
        selector.addClassPresenter(PosterRow::class.java, relatedPresenter)
        return selector
    }

    override fun createDetailsLayout(): InlineModules.InlineListener {
        return object : InlineModules.InlineListener() {
            override fun get(): RowsSupportFragment = detailsFragment

            override fun onInlineContent(content: ContentData) {
                val bundle = Bundle()
                val network = network
                val image = NetworkLogoBinder.chooseLogoName(content, network)
                // The network logo name is added to the bundle only when one is chosen; otherwise
                // the new fragment gets an empty bundle.
                image?.let { bundle.putString("network", image) }

                val actions = uiFragmentInterface as FragmentNavigator
                val fragment = actions.createFragment(content, bundle)
                actions.replaceUIFragment(fragment)

                val position = ContentTypeMapper.findPosition(content, selectedRow)

                // Navigation info is reset, then filled with this tile's type, title and its
                // position as a string.
                EventHub.getInstance().navigationInfo.resetNavigationInfo()
                EventHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(content)
                EventHub.getInstance().navigationInfo.TileName = content.title
                EventHub.getInstance().navigationInfo.ItemPosition = position.toString()

                EventHub.getInstance().currentContent.fillTileSelectedContentInfo(content)
                // The related-content referrer category and a fixed module ID mark the selection
                // as coming from related content. Profile recommendations additionally get the
                // "Recommendation Tile" update.
                EventHub.getInstance().currentContent.ReferrerCategory = ContentInfo.ReferrerCategoryType.RELATED_CONTENT.getValue()
                EventHub.getInstance().currentContent.ReferrerModuleID = "No Module (Related Content)"

                if (content.sourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION) {
                    EventHub.getInstance().currentContent.update(content, "Recommendation Tile")
                }
            }
        }
    }

    override fun resolveContent(content: ContentData): ContentData = content

    override fun getScreenName(): String = "Movie Details"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (needsSetup) {
            (tvController as TvControllerFragment).showSpinner() // Start spinner to show data is loading

            viewModel.loadMovieDetails(requireArguments())
            viewModel.detailsResult.observe(this, FragmentUpdateObserver(this, 4))

            val hideRecommendations: Boolean? = true
            FeatureOverrides.checkKey(R.string.pref_hide_recommendation_on_details_screen_overrides_enabled)

            if (hideRecommendations == null) {
                FeatureOverrides.checkKey(R.string.pref_hide_recommendation_on_details_screen)
            }
            val clientConfig = ServiceAccessor.getClientConfig()
            // Recommendations are observed, through a RecordingDataObserver with code 2, only when
            // the client config does not hide them.
            if (!clientConfig.getBoolean("hide_recommendation_on_details_screen")) {
                viewModel.recommendationsResult.observe(this, RecordingDataObserver(this, 2))
            }

            // Cleared last, so the whole block runs once per fragment instance.
            needsSetup = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        // Scoped to this fragment, so the view model lives as long as the fragment's
        // ViewModelStore.
        viewModel = ViewModelProvider(this, factory).get(MovieDetailViewModel::class.java)
    }

    companion object {
        /**
         * The details list's selected position at which onRecordingsRefresh re-observes the
         * details result.
         */
        private const val DEFAULT_POSITION = 0
    }
}
