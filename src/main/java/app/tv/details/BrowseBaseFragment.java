/*
 * Base for browse-all screens. It loads content from a data source supplied by the subclass and
 * lays the items out as rows of equal-width tiles in a shared rowsAdapter. It then hands that
 * adapter to a child BrowseAllFragment, which draws the grid. onCreate builds the presenters and
 * the optional filter row and starts the first load; onCreateView creates the inline preview
 * controller; onViewCreated attaches the child fragment. Filter changes reset the loader and
 * reload, while selection and clicks drive the inline preview and analytics. filtersEnabled and
 * filterState are read in onCreate, so they must be set before it runs.
 */
package app.tv.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.TitleViewAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.filters.FilterConfig;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.modules.InlineInfoModule;
import com.symerex.client.connect.tv.modules.InlineModules;
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;
import app.mainmenu.ActivityHost;
import app.mainmenu.TvBaseFragment;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.tasks3.ContentClickContext;
import app.tv.browse2.ContentCardOptions;
import app.tv.browse2.ContentCardPresenter;
import app.tv.browse2.FilterGridRowPresenter;
import app.tv.browse2.FilterListPresenter;
import app.tv.browse2.InlineRowPresenter;
import app.ui.GridScrollUtils;
import app.ui.rows.ContentTypeMapper;
import app.tv.browse2.InlineRowPresenter.InlineViewHolder;
import app.errors.ErrorCodeBuilder;
import filter.Filter;
import filter.FilterListener;
import filter.FilterModel;
import guide.RequestHolder;
import ui.alert.ErrorAlert;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * Base fragment to be used for displaying browse all type content
 */
public abstract class BrowseBaseFragment extends TvBaseFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, FilterListener, app.presenters.LoadCallback {
    /**
     * Observer of the current page load. loadData and onDestroy dispose it, so a superseded or
     * late result never reaches showContent.
     */
    public ConsumerSingleObserver loadObserver;
    /**
     * Pair from createDataSource: first is the ContentDataSource and second is the key passed to
     * its load call. Null makes the next loadData create a new one.
     */
    public RequestHolder loader;
    public TextView noResultsView;
    public InlineRowPresenter gridPresenter;
    /**
     * Static and shared with BrowseLoadTask. showContent sets it from the screen and tile widths,
     * so it stays 0 until any instance has shown content.
     */
    public static int columnCount;

    /**
     * Holds the optional filter row at index 0, followed by the content rows; the child grid
     * fragment shows this same adapter.
     */
    public androidx.leanback.widget.ArrayObjectAdapter rowsAdapter = null;
    public BrowseLoadTask loadTask;
    /**
     * Flat list of the loaded items in grid order; indexOf on it gives the position used for
     * analytics and paging.
     */
    public ArrayList contents;
    public boolean filtersEnabled = false;
    public FilterGridRowPresenter filterPresenter;
    public FilterRowWrapper filterRow;
    public FilterListPresenter filterListPresenter;
    public FilterModel filterState = null;
    public boolean filterChanged = false;
    public final GridScrollUtils focusHelper = GridScrollUtils.INSTANCE;
    public final ClientConfig clientConfig = ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig();
    public Presenter cardPresenter;
    public LocalizedStrings strings = null;
    public ListRow selectedRow;
    /**
     * 1 when the filter row occupies index 0, so content rows are inserted after it.
     */
    public int rowOffset = 0;
    public int pageSize = 100;
    public InlineInfoModule previewController;
    public String screenName;
    /** The content last selected in the grid; analytics fall back to it when a preview closes. */
    public ContentData contentData;

    /* base interface methods */

    public final class FilterRowWrapper extends ListRow {
        public FilterRowWrapper(androidx.leanback.widget.ArrayObjectAdapter adapter) {
            super(adapter);
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder vh, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ContentData) {
            ContentData content = (ContentData) item;
            // The tile stops taking clicks while its inline info opens; onItemSelected makes it
            // clickable again for inline rows.
            vh.view.setClickable(false);
            selectedRow = (ListRow) row;

            if (rowViewHolder instanceof InlineViewHolder) {
                InlineInfoModule controller = previewController;
                SimpleInlineContainer inlineContainer = ((InlineViewHolder) rowViewHolder).inlineContainer;
                ContentClickContext clickContext = new ContentClickContext(screenName);
                // Opens the inline info panel inside the row's container, anchored to the clicked
                // tile, with the screen name as the click context.
                controller.showInlineInfoFor(inlineContainer, content, vh.view, clickContext);
            }
        }
    }

    @Override
    public boolean handleKeyUp(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open preview and is consumed; otherwise it falls through to the
            // base handling.
            if (previewController != null && previewController.isInlineVisible()) {
                stopPreview();
                return true;
            }
        }

        // Page up and page down close any preview and jump the child grid to its first or last
        // row; both keys are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            stopPreview();
            VerticalGridView verticalGridView = browseAllFragment.getRowsSupportFragment().getVerticalGridView();
            focusHelper.scrollToFirst(verticalGridView);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            stopPreview();
            VerticalGridView verticalGridView = browseAllFragment.getRowsSupportFragment().getVerticalGridView();
            focusHelper.scrollToLast(verticalGridView);
            return true;
        }

        return super.handleKeyUp(event);
    }

    @Override
    public final void onPrepareUi() {
        // Schedules a fresh inject into the inline panel only while that panel is visible.
        if (previewController.isInlineVisible()) {
            previewController.scheduleInject();
        }
    }

    @Override
    public final void setTvController(PlaybackCallbacks tvController) {
        this.tvController = tvController;
    }

    @Override
    public final void setUiFragmentInterface(ActivityHost uiFragmentInterface) {
        this.uiFragmentInterface = uiFragmentInterface;
    }

    /* end base interface methods */

    public abstract RequestHolder createDataSource();

    /**
     * Does nothing unless a loader exists. Dropping the loader makes the next loadData call
     * createDataSource again, so the changed filter state takes effect. contents is cleared and an
     * action is posted to the main handler.
     */
    public final void resetContent() {
        if (loader != null) {
            loader = null;
            contents.clear();
            mainHandler.post(new app.ui.dispatch.ActionRunnable(this, 12));
        }
    }

    public ContentCardPresenter createRecordingSettings() {
        // Each card gets a TVRecordingEntryPoint built from the playback and host interfaces;
        // layout types 2 and 5 also show playback progress.
        ContentCardOptions options = new ContentCardOptions(getLayoutType());
        options.recordingListener = new TVRecordingEntryPoint(tvController, uiFragmentInterface);
        if (getLayoutType() == 2 || getLayoutType() == 5) {
            options.showPlaybackProgress = true;
        }
        ContentCardPresenter contentCardPresenter = new ContentCardPresenter(options);

        java.util.Objects.requireNonNull(contentCardPresenter);
        return contentCardPresenter;
    }

    /**
     * Reads only the "ratings" and "genres" keys of the configured JSON object and ignores any
     * others. If getRaw gives null, String.valueOf turns it into "null", Gson returns null for
     * that, and the empty FilterConfig below is used.
     */
    public final FilterModel parseFilterConfig(String filterKey) {
        // The config value arrives as a JSON object; it is read as the map it holds.
        Object filters = new com.google.gson.Gson().fromJson(String.valueOf(clientConfig.getRaw(filterKey)), Map.class);

        FilterConfig config = new FilterConfig();
        if (filters instanceof Map) {
            Set<Map.Entry<String, String>> entries = ((Map) filters).entrySet();
            for (Map.Entry<String, String> entry : entries) {
                switch (entry.getKey()) {
                    case "ratings":
                        config.setRatings(entry.getValue());
                        break;
                    case "genres":
                        config.setGenres(entry.getValue());
                        break;
                }
            }
            return new FilterModel(config);
        }

        // Fallback for any value that does not parse to a map.
        return new FilterModel(new FilterConfig());
    }

    public final int getRowMargin() {
        int rowMargin;
        // Layout types 1 and 9 use the landscape margin; every other type uses the poster margin.
        switch (getLayoutType()) {
            case 1:
            case 9:
                rowMargin = getResources().getDimensionPixelOffset(R.dimen.browse_all_landscape_row_margin);
                break;
            default:
                rowMargin = getResources().getDimensionPixelOffset(R.dimen.browse_all_poster_row_margin);
                break;
        }

        return rowMargin;
    }

    public int getLayoutType() {
        // Default layout type; subclasses override it to change tile width, row margin and card
        // options, all of which are read as early as onCreate.
        return 2;
    }

    public String getEmptyMessage() {
        return ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.empty_content_state_message);
    }

    /**
     * stops the preview when user have escaped from it
     */
    /** A finished page load ends the loading state. */
    @Override
    public void notifyDone() {
        setPlaybackActive(false);
    }

    public final void stopPreview() {
        // Moves focus through focusInlineView before hiding the panel; without a controller or a
        // visible panel nothing happens.
        if (previewController != null && previewController.isInlineVisible()) {
            previewController.focusInlineView();
            previewController.hideInlineInfo();
        }
    }

    public void loadData() {
        // Created lazily and kept until resetContent clears it, so a retry reuses the same source
        // and key.
        if (loader == null) {
            loader = createDataSource();
        }

        if (loader != null) {
            ContentDataSource source = (ContentDataSource) loader.first;
            source.setPageSize(pageSize);
            // Raised here and lowered again by notifyDone and onDestroy.
            setPlaybackActive(true);
            // An earlier request that is still running is disposed, so only the newest response
            // reaches showContent or showError.
            if (loadObserver != null && !loadObserver.isDisposed()) {
                DisposableHelper.dispose(loadObserver);
                loadObserver = null;
            }
            ConsumerSingleObserver<List<ContentData>> observer = new ConsumerSingleObserver<>(
                    data -> showContent(data),
                    error -> showError(error));
            // toList gathers everything the source emits into one list. The request runs on the io
            // scheduler and the result is delivered on the main thread, where the rows may be
            // touched.
            source.load(loader.second).toList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
            loadObserver = observer;
        } else {
            // A subclass that returns no data source gets the empty state at once.
            showNoResults();
        }
    }

    public final void logTileSelection(ContentData content) {
        // Navigation info is reset first so that fields from an earlier event do not carry over.
        // SelectedIndex is the item's index in contents, or "-1" when the item is not there.
        EventHub.getInstance().navigationInfo.resetNavigationInfo();
        EventHub.getInstance().navigationInfo.SelectedIndex = String.valueOf(contents.indexOf(content));
        EventHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(content);
        EventHub.getInstance().navigationInfo.TileName = content.title;
        EventHub.getInstance().currentContent.fillTileSelectedContentInfo(content);
        EventHub.getInstance().currentContent.ReferrerCategory = getReferrerCategory().getValue();
        EventHub.getInstance().currentContent.ReferrerModuleID = "No Module (Browse All)";
        EventHub.getInstance().eventContext.setIsScheduledRecordingStatus(RecordingUtils.INSTANCE.isContentScheduled(content));
    }

    public abstract ContentInfo.ReferrerCategoryType getReferrerCategory();

    public abstract String getBrowseTitle();

    /**
     * Splits the contents into rows of columnCount items each.
     */
    public void showContent(List<ContentData> data) {
        // An empty list shows the empty state and leaves the existing rows and contents as they
        // were.
        if (StringUtils.isEmpty(data)) {
            showNoResults();
        } else {
            if (contents != null && !contents.isEmpty()) {
                contents.clear();
            }
            contents.addAll(data);

            int length = data.size();
            int tileWidth;
            // Tile width follows the layout type: 2 uses the poster width, 5 the logo width, 7 the
            // card width, and 1, 9 and any other type the landscape width.
            switch (getLayoutType()) {
                case 2:
                    tileWidth = getResources().getDimensionPixelSize(R.dimen.tv_poster_width);
                    break;
                case 5:
                    tileWidth = getResources().getDimensionPixelSize(R.dimen.tv_logo_width);
                    break;
                case 1:
                case 9:
                    tileWidth = getResources().getDimensionPixelSize(R.dimen.tv_landscape_width);
                    break;
                case 7:
                    tileWidth = getResources().getDimensionPixelSize(R.dimen.tv_card_width);
                    break;
                default:
                    tileWidth = getResources().getDimensionPixelSize(R.dimen.tv_landscape_width);
                    break;
            }

            int totalScreenWidth = getResources().getDisplayMetrics().widthPixels;
            int rowMargin = getRowMargin();
            int totalTileWidth = tileWidth + rowMargin * 2;

            // Column count is the screen width divided by one tile plus two margins, e.g. 1920 /
            // (300 + 40 * 2) = 5 columns.
            columnCount = totalScreenWidth / totalTileWidth;
            // The leftover width is split evenly into left and right margins to centre the grid:
            // 1920 - 380 * 5 = 20, so 10 pixels on each side.
            int free_space = totalScreenWidth - (totalTileWidth * columnCount);

            int offset = free_space / 2;
            gridPresenter.leftMargin = offset;
            gridPresenter.rightMargin = offset;

            // While the source reports more pages, only full rows are built and the remainder gets
            // no row; otherwise the last row takes whatever is left. With 23 items and 5 columns
            // that gives 4 rows versus 5, the fifth holding 3 items.
            final boolean fullScreen = loader != null && ((ContentDataSource<?>) loader.first).isMoreAvailable();
            int rowCount = fullScreen ? (length / columnCount) : ((length + columnCount - 1) / columnCount);
            for (int i = 0; i < rowCount; i++) {
                androidx.leanback.widget.ArrayObjectAdapter adapter = new androidx.leanback.widget.ArrayObjectAdapter(cardPresenter);
                // we have row count to either sub list as many as items in column count or remaining number of items
                adapter.addAll(0, data.subList(i * columnCount, Math.min(length, (i + 1) * columnCount)));
                // rowOffset keeps the content rows below the filter row when one is present.
                rowsAdapter.add(i + rowOffset, new ListRow(adapter));
            }
        }
    }


    @Override
    public void onItemSelected(Presenter.ViewHolder vh, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ContentData) {
            this.contentData = (ContentData) item;
            // indexOf gives -1 for an item not in contents; the position goes to the paging task
            // when one exists.
            int position = contents.indexOf(item);
            if (loadTask != null) {
                loadTask.onCountChanged(position);
            }
            if (rowViewHolder instanceof InlineViewHolder) {
                // Restores the clickability that onItemClicked removed and tells the preview
                // controller that focus moved.
                vh.view.setClickable(true);
                previewController.onFocusChanged();
            }

            // When the preview controller reports this as its same item, the click path runs again
            // to show the inline info for it.
            if (previewController.isSameItem(this.contentData)) {
                onItemClicked(vh, item, rowViewHolder, row);
            }

            // After a filter change, the next selection publishes one ContentFilterSetEvent, and
            // only when the built query has text; the flag is cleared either way.
            if (filterChanged) {
                String query = filterState.buildQuery();
                if (StringUtils.hasText(query)) {
                    EventHub.getInstance().navigationInfo.resetNavigationInfo();
                    EventHub.getInstance().navigationInfo.Filters = query;
                    EventHub.getInstance().navigationInfo.CatalogSection = "NA";
                    EventHub.getInstance().publish(new ContentFilterSetEvent());
                }
                filterChanged = false;
            }
        }
    }

    @Override
    public final void onRatingChanged(Filter filterSelected) {
        EventHub.getInstance().debug("b", "On Rating filter selected: " + filterSelected.getSearchValue());
        FilterRowWrapper wrapper = filterRow;
        androidx.leanback.widget.ArrayObjectAdapter filterRow = (androidx.leanback.widget.ArrayObjectAdapter) wrapper.getAdapter();
        // Rebinds only the first entry in the filter row (the ratings button).
        filterRow.notifyArrayItemRangeChanged(0, 1);
        if (noResultsView.getVisibility() == View.VISIBLE) {
            noResultsView.setVisibility(View.GONE);
        }
        // Order matters: resetContent drops the loader first, so loadData builds a new source for
        // the changed filter.
        resetContent();
        loadData();
        // Marks the change so the next selection publishes the filter analytics event.
        filterChanged = true;
    }

    @Override
    public final void onGenreChanged(Filter filterSelected) {
        EventHub.getInstance().debug("b", "On Genre filter selected: " + filterSelected.getSearchValue());
        FilterRowWrapper wrapper = filterRow;
        // With n filters in the row the notified range is indices 1 to n-1; a row of one entry
        // notifies 0 items.
        androidx.leanback.widget.ArrayObjectAdapter filterRow = (androidx.leanback.widget.ArrayObjectAdapter) wrapper.getAdapter();
        // Rebinds every entry in the filter row after index 0.
        filterRow.notifyArrayItemRangeChanged(1, filterRow.size() - 1);
        if (noResultsView.getVisibility() == View.VISIBLE) {
            noResultsView.setVisibility(View.GONE);
        }
        // Same reset-then-load order as onRatingChanged.
        resetContent();
        loadData();
        filterChanged = true;
    }

    @Override
    public final void onRecordingsRefresh() {
        // if the details page is visible - inject the update once more.
        if (previewController.isInlineVisible()) {
            previewController.scheduleInject();
        }
    }

    public final void showNoResults() {
        noResultsView.setVisibility(View.VISIBLE);
        // The empty message is announced by voice-over after a one-second delay.
        AppManager.mainController.getVoiceOver().announceDelayed(1000L, getEmptyMessage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contents = new ArrayList<>();
        strings = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
        // The grid presenter gets its own recycled view pool, and its horizontal spacing equals
        // the row margin of the current layout type.
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        this.gridPresenter = new InlineRowPresenter(viewPool);
        gridPresenter.horizontalSpacing = getRowMargin();
        gridPresenter.negativeTopPadding = R.dimen.tv_inline_negative_top_padding_browse_all;
        gridPresenter.itemCount = 20;

        // mapping of content to presenter
        final ClassPresenterSelector selector = new ClassPresenterSelector();
        // With filters enabled, filterState must already be non-null, because it is read here and
        // again below.
        if (filtersEnabled) {
            filterPresenter = new FilterGridRowPresenter(filterState);
            // ClassPresenterSelector looks up the row's own class before its superclasses.
            // FilterRowWrapper rows therefore take filterPresenter, while plain ListRows take
            // gridPresenter.
            selector.addClassPresenter(FilterRowWrapper.class, filterPresenter);
        }
        selector.addClassPresenter(ListRow.class, gridPresenter);

        // cardPresenter is created before it is registered, so the selector never holds null.
        cardPresenter = createRecordingSettings();
        selector.addClassPresenter(ContentData.class, cardPresenter);
        java.util.Objects.requireNonNull(selector);
        rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(selector);


        if (filtersEnabled) {
            filterListPresenter = new FilterListPresenter(filterState, strings);

            // load filter state and add it to the top of the rows adapter
            filterState.listener = this;
            // The filter list is the two "all" filters, ratings then genres, followed by the genre
            // filters loaded from the config. Index 0 is therefore the ratings entry that
            // onRatingChanged rebinds.
            Collection allFilters = (Collection) java.util.Arrays.asList(new Filter[]{filterState.ratingsAllFilter, filterState.genreAllFilter});
            ArrayList<Filter> filters = (ArrayList<Filter>) kotlin.collections.CollectionsKt.plus(allFilters, filterState.loadFilters(filterState.filterConfig.getGenres()));

            androidx.leanback.widget.ArrayObjectAdapter rowAdapter = new androidx.leanback.widget.ArrayObjectAdapter(filterListPresenter);
            if (StringUtils.hasItems(filters)) {
                for (Filter filter : filters) {
                    rowAdapter.add(filter);
                }
            }
            filterRow = new FilterRowWrapper(rowAdapter);
            // The filter row goes in first, so rowOffset 1 places content rows after it.
            rowsAdapter.add(0, filterRow);
            filterPresenter.setFilterPresenter(filterListPresenter);
            rowOffset = 1;
        }

        // The first page is requested before any view exists; results land in rowsAdapter, which
        // is already built.
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.module_container_layout, container, false);
        noResultsView = (TextView) layout.findViewById(R.id.no_results);
        noResultsView.setText(getEmptyMessage());
        // The controller is built only once and survives view recreation; tvController and
        // uiFragmentInterface must already be set through their setters.
        if (previewController == null) {
            previewController = InlineModules.createInlineModule(uiFragmentInterface, tvController, new DetailsCallbacks(this));
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Disposing here stops a pending load from calling back into a destroyed fragment.
        if (loadObserver != null && !loadObserver.isDisposed()) {
            DisposableHelper.dispose(loadObserver);
            loadObserver = null;
        }
        setPlaybackActive(false);
        // Frees the decoded images held in Fresco's memory caches when the screen goes away.
        Fresco.getImagePipeline().clearMemoryCaches();

        if (filterState != null) {
            // The filter model's subscription is disposed and cleared so it stops delivering after
            // destroy.
            LambdaObserver subscription = filterState.subscription;
            if (subscription != null) {
                DisposableHelper.dispose(subscription);
            }
            filterState.subscription = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (loadTask != null) {
            // Disposes the paging task, when one exists, before the fragment stops.
            loadTask.dispose();
        }
        super.onStop();
    }

    /**
     * Child fragment hosting the grid view.
     */
    public BrowseAllFragment browseAllFragment;

    @SuppressLint("CommitTransaction")
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // A BrowseAllFragment restored under the same tag is reused and only its adapter and
        // listeners are attached again.
        Fragment fragment = fragmentManager.findFragmentByTag("BrowseAllFragment");
        if (fragment == null) {
            // A new child receives the title both as its fragment title and through its title view
            // adapter, when it has one.
            BrowseAllFragment allFragment = new BrowseAllFragment();
            String title = getBrowseTitle();
            allFragment.setTitle(title);
            TitleViewAdapter titleAdapter = allFragment.getTitleViewAdapter();
            if (titleAdapter != null) {
                titleAdapter.setTitle(title);
            }
            browseAllFragment = allFragment;
            allFragment.setOnItemViewClickedListener(this);
            allFragment.setOnItemViewSelectedListener(this);
            allFragment.setAdapter(rowsAdapter);

            if (filtersEnabled) {
                // Set before the commit so the child's onStart reads the filter-specific offset.
                browseAllFragment.contentOffset = R.dimen.browse_all_and_filter_content_offset;
            }

            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.module_fragment_container, browseAllFragment, "BrowseAllFragment");
            // commitNow attaches the child synchronously, so browseAllFragment is in place when
            // this method returns.
            transaction.commitNow();
        } else {
            browseAllFragment = (BrowseAllFragment) fragment;
            // The listeners and adapter are set again so the restored child reports to this
            // instance and shows its rowsAdapter.
            browseAllFragment.setOnItemViewClickedListener(this);
            browseAllFragment.setOnItemViewSelectedListener(this);
            browseAllFragment.setAdapter(rowsAdapter);
        }
    }

    /**
     * shows the error and provides a callback to retry
     */
    public void showError(Throwable error) {
        // With no diagnostic code the alert shows an empty code string; otherwise a NET code is
        // built that carries the subcode and records the error.
        Integer code = RestUtil.diagnosticCode(error);
        String diagnosticErrorString;
        if (code == null) {
            diagnosticErrorString = "";
        } else {
            ErrorCodeBuilder diagnosticCode = new ErrorCodeBuilder("NET");
            diagnosticCode.subcode = code;
            diagnosticCode.recordError(error);
            diagnosticErrorString = diagnosticCode.describe();
        }
        ErrorAlert.Builder builder = new ErrorAlert.Builder("BrowseBaseFragment loadData error: " + error);
        builder.setCode(diagnosticErrorString);
        builder.setRetryListener(new ErrorAlert.RetryListener() {
            @Override
            public final void onCancel() {
                // exit out this fragment
                ((FragmentNavigator) uiFragmentInterface).doPop(true);
            }

            // Retry reuses the existing loader, because loadData only creates one when it is null.
            @Override
            public final void onRetry() {
                // try again
                loadData();
            }
        });
        builder.checkNetworkError(getContext());
        builder.showIn(getActivity());
    }
}
