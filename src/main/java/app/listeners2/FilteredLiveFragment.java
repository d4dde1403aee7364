/*
 * Shows live programs that match one guide filter as rows of tiles, with a filter title row at the
 * top. onCreateView selects the filter named by the flow action and builds the batch loader once.
 * onViewCreated then prepares the rows adapter, paginator, tile presenter and a focus listener.
 * onResume subscribes to the loader's window stream and appends one ListRow per EpgWindow on the
 * main thread, and onPause drops that subscription. Focus near the last rows requests more
 * batches. Clicking or binding a tile opens an inline info panel and records the selected row and
 * item, which are read later for badge updates and analytics.
 */
package app.listeners2;

import com.adobe.mobile.Analytics;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.v0_2;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.LiveFilterManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.modules.InlineModules;
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.StringUtils;

import app.callback.GuideRowView;
import app.connect.component.ConnectComponentImpl;
import app.tvdetails.DetailsFragment;
import app.tvdetails.VerticalGridFragment;
import app.tv.browse2.InlineRowPresenter;
import app.tv.presenters.CatchupTilePresenter;
import app.tv.presenters.EpgFilterTitlePresenter;
import app.ui.GridScrollUtils;

import epg.ProgramBatchLoader;
import epg.EpgWindow;

import app.binders.RecordOptionsBinder;
import app.ui.rows.ContentTypeMapper;
import ui.alert.ErrorAlert;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Fragment for displaying specific live programs across the entire guide
 */
public class FilteredLiveFragment extends DetailsFragment implements ProgramBatchLoader.LoaderCallback
{
    public static final int zeroPosition = 0;
    public final EventHub logger = EventHub.getInstance();
    /**
     * Jumps the details grid to its first or last row for the page keys in handleKeyUp.
     */
    public final GridScrollUtils keyHandler2 = GridScrollUtils.INSTANCE;
    public CatchupTilePresenter actionHandler;
    // Fetches program data for the selected filter
    public ProgramBatchLoader programLoader;
    public rx.Subscription programSubscription;
    /**
     * Makes sure onResume requests the first batch only once for each rows adapter; onViewCreated
     * resets it when it builds a new adapter.
     */
    public boolean initialLoadStarted = false;
    public TextView noResultsView;
    // Rows of programs
    public androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;
    /**
     * Position of the bound tile inside its row, set in onBindDetails and read in
     * onInlineDismissed to find the tile whose badge is refreshed.
     */
    public int selectedItemPosition;
    /**
     * Index of the bound row in rowsAdapter; index 0 is the filter title row.
     */
    public int selectedRowIndex;
    /**
     * Holder of the last bound tile, passed to updateBadge when the panel closes.
     */
    public Presenter.ViewHolder selectedViewHolder;
    // loads more rows as focus nears the end of the list
    public LoadMoreController rowPaginator;
    /**
     * True between the inline listener's addView and removeView, so it marks that an inline view
     * is attached.
     */
    public boolean pendingRefresh;
    /**
     * Pool shared by the InlineRowPresenter that createPresenterSelector creates for program rows.
     */
    public RecyclerView.RecycledViewPool recycledViewPool;

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, Object row)
    {
        // Only content tiles react to clicks; the title row and other items are ignored.
        if (item instanceof ContentData)
        {
            selectedContent = (ContentData) item;
            // Hides the current panel before handling the click when the grid is past its first
            // row, the row is an inline row and an inline view is attached.
            if (detailsFragment.getSelectedPosition() > 0 && rowViewHolder instanceof InlineRowPresenter.InlineViewHolder && pendingRefresh)
                detailsModule.hideInlineInfo();

            // Opens the panel for the clicked item unless the same item's panel is already
            // visible, so a second click on one tile does not rebuild it.
            if (!(detailsModule.isInlineVisible() && detailsModule.isSameItem((ContentData) item)))
                detailsModule.showInlineInfoFor(((InlineRowPresenter.InlineViewHolder) rowViewHolder).inlineContainer, selectedContent, itemViewHolder.view, new app.tasks3.ContentClickContext(network));
        }
    }

    @Override
    public final boolean handleKeyUp(KeyEvent event)
    {
        // Back closes an open panel and is consumed; with no panel it falls through to the base
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && detailsModule.isInlineVisible())
        {
            resetSelection();
            return true;
        }
        // Page up and page down first close any panel, then jump to the first or last row; both
        // keys are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP)
        {
            resetSelection();
            keyHandler2.scrollToFirst(detailsFragment.gridView);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN)
        {
            resetSelection();
            keyHandler2.scrollToLast(detailsFragment.gridView);
            return true;
        }

        return super.handleKeyUp(event);
    }

    @Override
    public final void onPrepareUi()
    {
        // Re-injects the inline panel only when it is showing.
        if (detailsModule.isInlineVisible()) detailsModule.scheduleInject();
    }

    @Override
    public final PresenterSelector createPresenterSelector()
    {
        // Chooses a presenter by row class, with the title presenter for the filter title row and
        // one inline row presenter for every program ListRow.
        final androidx.leanback.widget.ClassPresenterSelector selector = new androidx.leanback.widget.ClassPresenterSelector();
        selector.addClassPresenter(EpgFilterTitlePresenter.FilterTitleRow.class, new EpgFilterTitlePresenter());
        selector.addClassPresenter(ListRow.class, new InlineRowPresenter(recycledViewPool));
        return selector;
    }

    @Override
    public final InlineModules.InlineListener createDetailsLayout() { return new InlineModules.InlineListener()
    {
        @Override
        public androidx.leanback.app.RowsSupportFragment get()
        {
            return detailsFragment;
        }

        @Override
        public void onInlineContent(ContentData contentData)
        {
            ((FragmentNavigator)uiFragmentInterface).pushContent(contentData, null);

            // Position of the content inside the selected row, reported as the tile's item
            // position.
            int resultIndex = ContentTypeMapper.findPosition(contentData, selectedRow);
            // Update navigation information for this action
            EventHub.getInstance().navigationInfo.resetNavigationInfo();
            EventHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(contentData);
            EventHub.getInstance().navigationInfo.TileName = contentData.title;
            EventHub.getInstance().navigationInfo.ItemPosition = String.valueOf(resultIndex);
            // Update current content for this action
            EventHub.getInstance().currentContent.fillTileSelectedContentInfo(contentData);

            // Recommendation tiles get a distinct label in the current content info.
            if (contentData.sourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION)
            {
                EventHub.getInstance().currentContent.update(contentData, "Recommendation Tile");
            }

            EventHub.getInstance().currentContent.ReferrerCategory = ContentInfo.ReferrerCategoryType.LIVE_EPG.getValue();
            // Module position is the row's index in rowsAdapter, so the first program row reports
            // "1" because the title row holds index 0.
            EventHub.getInstance().currentContent.ReferrerModulePosition = String.valueOf(rowsAdapter.indexOf(selectedRow));
            EventHub.getInstance().currentContent.ReferrerModuleID = "No Module (EPG)";
        }

        @Override
        public void addView(GuideRowView guideRowView)
        {
            // Marks that an inline view is attached; onItemClicked reads this flag.
            pendingRefresh = true;
        }

        @Override
        public void onInlineDismissed()
        {
            // The title row at index 0 is not an ListRow, so no badge update is tried for it.
            if (rowsAdapter.get(selectedRowIndex) instanceof ListRow)
            {
                // Retrieve the item from the row based on selected item index
                ContentData contentData = (ContentData)((ListRow)rowsAdapter.get(selectedRowIndex)).getAdapter().get(selectedItemPosition);
                // Refreshes the badge on the tile that was bound last, using the position and
                // holder stored by onBindDetails.
                actionHandler.updateBadge(contentData, selectedViewHolder);
            }
        }

        @Override
        public void removeView(GuideRowView guideRowView)
        {
            // When the panel view goes away, the flag is cleared, the current content is reset to
            // the selected tile and the screen state is reported again under getScreenName.
            pendingRefresh = false;
            EventHub.getInstance().currentContent.updateContentData(selectedContent);
            Analytics.trackState(getScreenName(), null);
        }
    }
                    ;
    }

    @Override
    public final ContentData resolveContent(ContentData original) { return original; }

    @Override
    public final void onBindDetails(Presenter.ViewHolder holder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row)
    {
        // Records which row and tile are bound before showing the panel, so later dismiss and
        // click handling can find them.
        if (item instanceof ContentData)
        {
            if (row instanceof ListRow)
            {
                // Row fields change only for ListRow rows, while the holder below is stored for
                // any content item.
                selectedItemPosition = ContentTypeMapper.findPosition((ContentData) item, (ListRow) row);
                selectedRowIndex = rowsAdapter.indexOf(row);
                selectedRow = (ListRow) row;
            }
            selectedViewHolder = holder;

            // Shows the panel inside the row holder's inline container for the bound item.
            detailsModule.showInlineInfoFor(((InlineRowPresenter.InlineViewHolder) rowViewHolder).inlineContainer, (ContentData) item, holder.view, new app.tasks3.ContentClickContext(network));
        }
    }

    /**
     * Hides the panel and clears its content; nothing happens when no panel is visible.
     */
    public final void resetSelection()
    {
        if (detailsModule.isInlineVisible())
        {
            detailsModule.hideInlineInfo();
            detailsModule.clearContent();
        }
    }

    @Override
    public final String getScreenName()
    {
        // Screen name also sent to Analytics.trackState when the inline view is removed.
        return "Live/Filtered";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initialize loader
        if (programLoader == null)
        {
            // The filter named by the last flow segment is selected before the loader is built, so
            // the loader reads that filter; an empty or missing name keeps the current filter.
            if (flowAction != null)
            {
                String filterName = flowAction.getLastSegment();
                if (StringUtils.hasText(filterName))
                    LiveFilterManager.getInstance().selectFilterByName(filterName);
            }
            // Built only once per fragment instance, so a recreated view reuses the same loader
            // and its stream.
            programLoader = new ProgramBatchLoader(LiveFilterManager.getInstance(), this, ((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager());
        }
        return inflater.inflate(R.layout.tv_simple_details_fragment, container, false);
    }

    @Override
    public final void onPause()
    {
        // Unsubscribing stops rows from being appended while paused; the field is nulled and
        // onResume subscribes again.
        super.onPause();
        if (programSubscription != null)
        {
            programSubscription.unsubscribe();
            programSubscription = null;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Without a network the error dialog is shown and no subscription or load is started.
        if (!NetworkUtil.isNetworkAvailable(getContext()))
        {
            EventHub.getInstance().debug("NET003DEBUG", "FilteredLiveFragment onResume() network not available");
            showNetworkErrorDialog("FilteredLiveFragment: no network available");
            return;
        }

        // Windows are buffered against backpressure, produced on the io scheduler and delivered on
        // the main thread, because onNext changes adapters and views.
        programSubscription = programLoader.windowSubject
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EpgWindow>()
                {
                    @Override
                    public void onCompleted()
                    {}

                    @Override
                    public void onError(Throwable error)
                    {
                        // Logs the failure and shows an error alert whose cancel action is built
                        // around this fragment.
                        EventHub.getInstance().error("a", "Error loading program window. " + error);
                        EventHub.getInstance().debug("NET003DEBUG", "error thrown during FilteredLiveFragment data fetch: {}, network available: {}",
                                error, NetworkUtil.isNetworkAvailable(getContext()));
                        ErrorAlert.Builder alertBuilder = new ErrorAlert.Builder("FilteredLiveFragment data load error: " + error);
                        alertBuilder.setCancelCallback(new com.symerex.client.connect.core.lifecycle.FilteredLiveCancelAction(FilteredLiveFragment.this, 5));
                        alertBuilder.checkNetworkError(getContext());
                        alertBuilder.showIn(getActivity());
                    }

                    @Override
                    public void onNext(EpgWindow epgWindow)
                    {
                        EventHub.getInstance().debug("a", "Creating UI Row for program window: " + epgWindow.label);
                        // A size of 1 means only the title row is present, so the first entry of
                        // the first window becomes the selected content.
                        if (rowsAdapter.size() == 1)
                        {
                            selectedContent = (ContentData) epgWindow.entries.get(0);
                        }
                        // Each window becomes its own row whose tiles are drawn by actionHandler,
                        // with the window label as header.
                        final androidx.leanback.widget.ArrayObjectAdapter listRowAdapter = new androidx.leanback.widget.ArrayObjectAdapter(actionHandler);
                        listRowAdapter.addAll(0, epgWindow.entries);
                        rowsAdapter.add(new ListRow(new androidx.leanback.widget.HeaderItem(0, epgWindow.label), listRowAdapter));
                        // Make the no results view disappear if it is visible
                        noResultsView.setVisibility(View.GONE);
                    }
                });

        // Only the first batch is requested here; later batches come from the focus listener near
        // the end of the list.
        if (!initialLoadStarted)
        {
            initialLoadStarted = true;
            programLoader.loadNextBatch();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Set the no results text view appropriately
        noResultsView = (TextView) view.findViewById(R.id.details_no_results);
        // The no-results text has {CATEGORY} replaced by the selected filter's display name and
        // stays visible until onNext adds the first program row.
        noResultsView.setText(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getStringWithReplacements(
        		R.string.no_filtered_program_message,
                ImmutableMap.ofOne("{CATEGORY}", LiveFilterManager.getInstance().selectedFilter.display_name)));
        
        // The adapter is set up only once: the base details adapter is reused, cleared, given the
        // title row at index 0, and the first load is allowed again.
        if (rowsAdapter == null)
        {
            rowsAdapter = (androidx.leanback.widget.ArrayObjectAdapter) detailsAdapter;
            rowsAdapter.clear();
            initialLoadStarted = false;
            // epg filter title row
            rowsAdapter.add(new EpgFilterTitlePresenter.FilterTitleRow(LiveFilterManager.getInstance()));
        }
        // loads more rows as focus nears the end of the list
        if (rowPaginator == null)
            rowPaginator = new LoadMoreController(programLoader, rowsAdapter);
        if (recycledViewPool == null)
            recycledViewPool = new RecyclerView.RecycledViewPool();
        // recordingHelper is rebuilt on every view creation, but actionHandler is made once and
        // keeps the helper from the first creation.
        recordingHelper = new TVRecordingEntryPoint(tvController, uiFragmentInterface);
        if (actionHandler == null)
        {
            actionHandler = new CatchupTilePresenter(0);
            actionHandler.recordingHandler = recordingHelper;
        }

        VerticalGridFragment gridFragment = detailsFragment;
        // The listener is stored on the grid fragment and also set on its grid view when that view
        // already exists.
        OnChildViewHolderSelectedListener rowSelectedListener = gridFragment.selectionListener = new OnChildViewHolderSelectedListener()
        {
            @Override
            public void onChildViewHolderSelected(RecyclerView view, RecyclerView.ViewHolder viewHolder, int position, int subposition)
            {
                logger.debug("a", "Focus is on Row at position = " + position);
                // Requests the next batch only when focus nears the end and the loader is neither
                // busy nor out of data, so repeated focus moves do not stack requests.
                if (rowPaginator.isNearEnd(position))
                {
                    ProgramBatchLoader loader = (ProgramBatchLoader) rowPaginator.target;
                    if (!loader.loading && loader.hasMoreData())
                        loader.loadNextBatch();
                }
            }
        };
        BaseGridView gridView = gridFragment.gridView;
        if (gridView != null)
            gridView.setOnChildViewHolderSelectedListener(rowSelectedListener);
            
    }

    @Override
    public final void onLoadStart()
    {
        // The loader's start callback is not handled on its own thread; the work is posted through
        // mainHandler with this fragment.
        mainHandler.post(new androidx.activity.b_2(this, 13));
    }

    @Override
    public final void onFinished()
    {
        // The finish callback is likewise posted through mainHandler.
        mainHandler.post(new v0_2(this, 16));
    }

   

    // Tells whether the focused row is close enough to the end to load more
    public final class LoadMoreController extends RecordOptionsBinder
    {
        /**
         * Rows adapter that isNearEnd measures, the same adapter the fragment appends rows to.
         */
        public final androidx.leanback.widget.ArrayObjectAdapter rows;

        public LoadMoreController(ProgramBatchLoader loader, androidx.leanback.widget.ArrayObjectAdapter rows)
        {
            super(loader);
            this.rows = rows;
        }

        /**
         * Positions 0 and 1 never qualify; otherwise the row must be among the last three. With 10
         * rows the limit is 10 - 4 = 6, so positions 7, 8 and 9 return true.
         */
        public final boolean isNearEnd(int i)
        {
            return i > 1 && i > rows.size() - 4;
        }
    }
}
