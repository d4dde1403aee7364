/*
 * Shows the details page for one movie as a list of modules. onCreate builds the recycler, a
 * ModuleAdapter over the shared items list and a MovieDetailsState presenter whose host is this
 * activity; both items and presenter are lateinit, so onCreate must run before onStartupReady or
 * refreshUI. onStartupReady loads a MovieInfoModel in the background, then optionally loads
 * recommendations, and reports the outcome to PageLoadObserver. Module clicks come back through
 * onItemUpdated, and refreshUI pushes list changes to the adapter.
 */
package com.symerex.client.connect.mobile.details

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.j_2
import androidx.media3.exoplayer.StreamErrorLogger
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.CallbackDispatcher2
import app.deeplink.DeepLinkUrls
import app.details.DetailsActivity
import app.flags.FeatureOverrides
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreBaseActivity
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.location.ActionDispatcher
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.LazyCallable
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.playback.MobileZaldaFen
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import modules.ModuleAdapter
import modules.ModuleCallback
import modules.PresenterItem
import rx.Completable
import rx.Single
import rx.schedulers.Schedulers
import ui.actions.MovieDetailsView
import ui.actions.MovieDetailsState
import ui.actions.PageLoadObserver
import ui.actions.ActionsViews
import rx.android.schedulers.AndroidSchedulers

/**
 * Details page for selected movie.
 */
class MovieDetailsActivity : DetailsActivity(), MovieDetailsView, ModuleCallback {

    /**
     * Created in onCreate and handed to each load chain, so the model, recommendations and
     * page-load observer all report to the same state object.
     */
    lateinit var presenter: MovieDetailsState
    /**
     * Only read in onRefresh on tablets, where it must already be set or the non-null assertion
     * throws.
     */
    var actionsViews: ActionsViews? = null
    var adapter: ModuleAdapter<*>? = null
    /**
     * The same list instance the adapter wraps, so clearing or filling it followed by refreshUI
     * changes what the recycler shows.
     */
    lateinit var items: ArrayList<PresenterItem<*, *>>

    override fun configureActionBar(title: String?) {
        setupToolbar()
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.show()
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setTitle("")
        }
    }

    override fun getScreenName(): String {
        return "Movie Details"
    }

    /**
     * Loads the movie content, unless it is already loaded and kept across a configuration change.
     */
    override fun onStartupReady() {
        if (content == null || !configState.intentConsumed) {
            // Drops modules left from earlier content before reloading; refreshUI(null) ends in
            // notifyDataSetChanged so the recycler stops showing the old rows.
            if (items.isNotEmpty()) {
                items.clear()
                refreshUI(null)
            }
            EventHub.getInstance().debug(CoreBaseActivity.TAG, "Initialize Movie page with refId={}, refType={}", contentId, refType)
            val params = MovieInfoModel.Params(contentId, refType)
            params.source = source
            val model = MovieInfoModel(params)
            presenter.movieInfo = model
            // Loads the movie info on the IO scheduler and delivers results on the main thread;
            // ActionDispatcher runs only after the load completes.
            val loadInfo = model.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(ActionDispatcher(presenter, 2))
            // The override preference is read, but the client config flag decides.
            val overridesEnabled: Boolean? = true
            FeatureOverrides.getBooleanPref(R.string.pref_hide_recommendation_on_details_screen_overrides_enabled)
            if (overridesEnabled == null) {
                FeatureOverrides.getBooleanPref(R.string.pref_hide_recommendation_on_details_screen)
            }
            // andThen starts the recommendations step only after the info load completes, so an
            // info failure skips it and goes straight to PageLoadObserver. When the client config
            // flag is true the step is an empty Completable; otherwise recommendation errors are
            // logged and turned into completion by onErrorComplete, so they never fail the page
            // load.
            loadInfo
                .andThen(
                    if (ServiceAccessor.getClientConfig().getBoolean("hide_recommendation_on_details_screen"))
                        Completable.complete()
                    else
                        Single.defer(LazyCallable(presenter, 1) as java.util.concurrent.Callable<Single<Any>>)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(CallbackDispatcher2(presenter, 2))
                            .doOnError(StreamErrorLogger(5))
                            .toCompletable()
                            .onErrorComplete()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PageLoadObserver(presenter))
        }
    }

    override fun onRefresh() {
        // On tablets the image and progress bar come from the header views: the primary image if
        // visible, else the secondary one if visible, else null.
        if (AppManager.isTablet()) {
            val views = actionsViews!!.header
            primaryImage = views.primaryImageView.takeIf { it.visibility == View.VISIBLE }
                ?: views.secondaryImageView.takeIf { it.visibility == View.VISIBLE }
            infoProgressBar = views.progressBar
        }
        // Skips the progress update when no progress bar is set, which can happen on phones;
        // updateProgress gets the first two entries of the array from getResumeProgress.
        if (infoProgressBar != null) {
            val progress = ClientUtils.getResumeProgress(content)
            updateProgress(progress[0], progress[1])
        }
    }

    override fun onItemUpdated(id: Int, data: Any) {
        when(id) {
            // Casts the payload to ContentData, so sending id 4 with any other type throws; the
            // overlay is placed in main_layout and the view is logged as its own screen.
            4 -> {
                ContentInfoOverlay.INSTANCE.showContentInfo(
                    this,
                    data as ContentData,
                    findViewById(R.id.main_layout)!!
                )
                logScreenView("Full Movie Description")
            }
            // Starts playback resolution for the movie shown on this page; the payload is not
            // used.
            5 -> {
                MobileZaldaFen.resolvePlayback(this, content, null, false)
            }
            else -> { /*ignore*/
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews so the base class can find its views, including
        // recyclerView.
        setContentView(R.layout.movie_details)
        super.setupViews()
        configureActionBar("")

        with(recyclerView) {
            layoutManager = LinearLayoutManager(applicationContext)
        }

        items = ArrayList<PresenterItem<*, *>>()
        with(ModuleAdapter(items, this)) {
            adapter = this
            recyclerView.adapter = this
        }

        presenter = MovieDetailsState()
        presenter.host = this
    }

    /**
     * Returns true for every menu item, so no selection falls through to other handlers, even when
     * it is not home.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Navigate up to the movies screen, clearing anything above it in the back stack.
            val path = "${DeepLinkUrls.baseUrl()}${DeepLinkUrls.appContext
                .getString(R.string.path_movies)}?isDeepLink=false"
            j_2.openDeepLink(this, path, Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        return true
    }

    override fun refreshUI(navTo: String?) {
        super.refreshUI(navTo)
        // The safe call means nothing is notified if the adapter has not been created yet.
        adapter?.notifyDataSetChanged()
    }

    override fun getContentInfo2(): Any? {
        return content
    }

    companion object {
        /**
         * Initial state of the activity.
         */
        const val INITIAL_STATE = 0
    }
}
