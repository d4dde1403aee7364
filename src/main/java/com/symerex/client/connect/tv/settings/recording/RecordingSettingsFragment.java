/*
 * Runs the recordings management screen on TV as a vertical grid. Its first row is always the
 * recording meter row, followed by inline content rows for the selected tab. RecordingsViewModel
 * supplies the data through LiveData streams observed once in onViewCreated. The loading stream
 * drives the spinner and the empty text, and a tab change from the meter row's tab presenter calls
 * populateRows, which rebuilds every row after the first from the view model's current values.
 * Clicks are routed by comparing the row's header title with the localized section titles, so
 * addContentRow and onItemClicked must use the same strings. onViewCreated must run before onStart
 * and onResume, which read gridFragment and rowsAdapter.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.os.Bundle;
import android.os.Handler;
import com.symerex.client.connect.core.recording.RecordingListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.v0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.tv.browse2.ContentCardOptions;
import app.tv.browse2.ContentCardPresenter;
import app.tv.browse2.ContentDataItem;
import app.tv.browse2.ContentDataRow;
import browse.InlineRow;
import app.tv.browse2.InlineRowPresenter;
import app.session.TaskCallback;
import app.connect.component.ConnectComponentImpl;
import app.ui.rows.ContentTypeMapper;
import app.screens.dispatch.ScreenResultDispatcher;
import app.localization.LocalizedStrings;
import movies2.RecordingDetailsFragment;
import app.recording.RecordedMoviesFragment;
import app.recording.RecordedSeriesFragment;
import app.recording.ScheduledEpisodesFragment;
import app.recording.ScheduledMoviesFragment;
import app.recording.ScheduledSeriesFragment;
import recordings.RecordingErrorObserver;
import recordings.RecordingUpdateObserver;
import app.ui.GridScrollUtils;
import app.mainmenu.TvBaseFragment;
import app.tvdetails.VerticalGridFragment;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.recording.RecordingActionManager;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingsViewModel;
import com.symerex.client.connect.mobile.CaseDispatchObserver;
import com.symerex.client.connect.mobile.playback.FragmentUpdateObserver;
import com.symerex.client.connect.mobile.recordings.RecordingUsageFormatter;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.StringUtils;

import java.util.List;
import java.util.Objects;

public class RecordingSettingsFragment extends TvBaseFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {
    public static final int INITIAL_TAB = 0;
    public RecordingsViewModel viewModel;
    public TextView emptyView;
    /**
     * Built during field initialization, before onCreate; requireNonNull makes fragment
     * construction throw if RecordingManager.INSTANCE is null. Its selectedTab is the one source
     * of the current tab for clicks, empty text, focus and row building.
     */
    public final ManageRecordingsTabPresenter tabPresenter = new ManageRecordingsTabPresenter(((ConnectComponentImpl) AppManager.appDependencies).getProfileManager(), new RecordingUsageFormatter(Objects.requireNonNull(RecordingManager.INSTANCE), RecordingManager.getRecordingUsageSummary()), new TabChangeListenerImpl());
    /**
     * Set once by onViewCreated and kept for the fragment's life; onStart, onResume, handleKeyUp
     * and setupRowsAdapter all dereference it.
     */
    public VerticalGridFragment gridFragment;
    public final GridScrollUtils gridScrollUtils = GridScrollUtils.INSTANCE;
    /**
     * Once built, index 0 always holds the meter row. populateRows removes only the rows after it,
     * and updateEmptyView treats a size of 1 as no content.
     */
    public ArrayObjectAdapter rowsAdapter = null;
    public int savedPosition;
    public final LocalizedStrings strings = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
    /** Recording actions from the rows need no follow-up here: the view model reloads on its own after recording updates. */
    public final RecordingListener mediaHelper = (action, success) -> EventHub.getInstance().debug("ManageRecordings", "recording action {} success {}", action, success);
    /**
     * The content of the last selected item, or null when the selection is not a content item.
     */
    public ContentData selectedContent;
    /**
     * Created in onViewCreated and handed to both list presenters. onDestroy disposes it, and it
     * stays null if no view was ever created.
     */
    public TVRecordingManagerWrapper recordingWrapper;

    @Override
    public final String getScreenName() {
        return "Settings/Manage Recordings";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Scoped to this fragment through ViewModelProvider, so the same view model and its loaded
        // data survive configuration changes.
        this.viewModel = new ViewModelProvider(this).get(RecordingsViewModel.class);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.initialized = true;
        this.uiTag = "manage_recording";
        View inflate = layoutInflater.inflate(R.layout.tv_full_view_manage_recordings_fragment, viewGroup, false);
        // The empty-state text is looked up once here, then shown or hidden by updateEmptyView,
        // populateRows and the loading observer.
        this.emptyView = (TextView) inflate.findViewById(R.id.manage_recording_no_results);
        return inflate;
    }

    public final class TabChangeListenerImpl implements ManageRecordingsTabPresenter.TabChangeListener {
        /** A new tab shows its own rows: 1 recorded, 2 scheduled. */
        @Override
        public final void onSelectedTabChanged(int tab) {
            populateRows(tab);
        }
    }

    @Override
    public final void onDestroy() {
        // The null check covers a fragment destroyed before onViewCreated ran. The spinner belongs
        // to the shared controller, so it is hidden before this screen goes away.
        RecordingActionManager handler = this.recordingWrapper;
        if (handler != null) {
            handler.dispose();
        }
        setSpinnerVisible(false);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With more than one back-stack entry, this view and all its descendants are hidden from
        // accessibility services. The same is done before recording details are pushed in
        // onItemClicked.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1) {
            getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        EventHub.getInstance().debug("ManageRecordings", "ManageRecordingFragment onResume()");
        // The view model is notified on every resume, including returns from screens pushed on
        // top.
        this.viewModel.onScreenEntered();
        PlaybackCallbacks playbackCallbacks = this.tvController;
        // This, setSpinnerVisible and handleKeyUp require the controller to be a
        // TvControllerFragment, since each casts it.
        if (playbackCallbacks != null) {
            ((TvControllerFragment) playbackCallbacks).reportCurrentScreen();
        }
        // Needs rowsAdapter, which setupRowsAdapter creates inside onViewCreated.
        updateEmptyView();
        // Requires gridFragment, which onViewCreated sets the first time this instance creates
        // its view.
        this.savedPosition = this.gridFragment.getSelectedPosition();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Relies on onViewCreated, which runs earlier in the lifecycle, having set gridFragment.
        VerticalGridView verticalGridView = this.gridFragment.getVerticalGridView();
        // FOCUS_SCROLL_ALIGNED keeps the focused row at the grid's alignment position as focus
        // moves.
        verticalGridView.setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ALIGNED);
        // Only the grid view itself is marked unimportant; its rows and cards are still exposed to
        // accessibility services.
        verticalGridView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Left, top and right padding are kept, and only the bottom is replaced by the dimension
        // resource.
        verticalGridView.setPadding(verticalGridView.getPaddingLeft(), verticalGridView.getPaddingTop(), verticalGridView.getPaddingRight(), getContext().getResources().getDimensionPixelSize(R.dimen.tv_recordings_grid_bottom_padding));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The gridFragment check stops a recreated view from registering observers twice, and the
        // tag check reuses a restored grid instead of adding a second one.
        if (this.gridFragment == null) {
            Fragment existing = childFragmentManager.findFragmentByTag("ManageRecordingFragmentTag");
            this.gridFragment = existing != null ? (VerticalGridFragment) existing : new VerticalGridFragment();
            this.gridFragment.setOnItemViewClickedListener(this);
            this.gridFragment.setOnItemViewSelectedListener(this);
            if (existing == null) {
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                transaction.replace(R.id.manage_recordings_fragment_container, this.gridFragment, "ManageRecordingFragmentTag");
                // commitNow adds the grid synchronously, so it is attached to this fragment before
                // setupRowsAdapter below gives it the adapter.
                transaction.commitNow();
            }
            // Must be created before setupRowsAdapter, which passes this field to the list
            // presenters; swapping the two lines would hand them null.
            this.recordingWrapper = new TVRecordingManagerWrapper(getContext(), this.uiFragmentInterface, this.tvController);
            setupRowsAdapter();
            FlowAction flowAction = this.flowAction;
            // A flow action can preselect the tab from its second segment, compared without regard
            // to case. The recorded target selects tab 1 and the scheduled target selects tab 2.
            // Any other segment, or an empty one, leaves the tab as it was.
            if (flowAction != null && flowAction.segments.size() >= 2) {
                String segment = this.flowAction.segments.get(1);
                if (StringUtils.isNotEmpty(segment)) {
                    if (FlowAction.TARGET.RECORDED.target.equalsIgnoreCase(segment)) {
                        this.tabPresenter.setSelectedTab(1);
                    } else if (FlowAction.TARGET.SCHEDULED.target.equalsIgnoreCase(segment)) {
                        this.tabPresenter.setSelectedTab(2);
                    }
                }
            }
            // Every observer uses this fragment, not its view, as lifecycle owner, so each is
            // removed only when the fragment is destroyed. LiveData delivers each stream's current
            // value once the fragment is started.
            this.viewModel.loadingStatus.observe(this, new SettingsObserver(this, 0));
            this.viewModel.downloadStatusMessage.observe(this, new RecordingUpdateObserver(this, 2));
            this.viewModel.errorState.observe(this, new RecordingErrorObserver(this, 2));
            this.viewModel.usageSummary.observe(this, new ScreenResultDispatcher(this, 3));
            this.viewModel.recordedData.observe(this, new CaseDispatchObserver(this, 6));
            this.viewModel.scheduledData.observe(this, new FragmentUpdateObserver(this, 5));
            this.viewModel.showUpgradeToast.observe(this, new SettingsObserver(this, 1));
        }
    }

    /**
     * Passed to the meter row in setupRowsAdapter; its navigation goes through the enclosing
     * fragment's uiFragmentInterface.
     */
    public final class RecordingActionCallbackImpl implements RecordingActionCallback {
        /** The meter row's settings icon (e_2 kind 18): the settings menu opens over the recordings, as goToSettings pushes it. */
        public final void openSettings() {
            ((FragmentNavigator) uiFragmentInterface).pushUIFragment(TvBaseFragment.createForCategory("settings"), true);
        }
    }

    // Item clicked: opens the full list, the recording actions or the recording details.
    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row rowObject) {
        Row row = (Row) rowObject;
        // Items that are not ContentData are ignored.
        if (item instanceof ContentData) {
            ContentData contentData = (ContentData) item;
            LocalizedStrings networkConfig = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
            String resolvedString = networkConfig.getResolvedString(R.string.manage_recordings_movies_title);
            String resolvedString2 = networkConfig.getResolvedString(R.string.manage_recordings_series_title);
            String resolvedString3 = networkConfig.getResolvedString(R.string.manage_recordings_scheduled_episodes_title);
            ManageRecordingsTabPresenter manageRecordingsTabPresenter = this.tabPresenter;
            int selectedTab = manageRecordingsTabPresenter.selectedTab;
            // Details type: 1 on the recorded tab, and 2 for any other tab value, scheduled
            // included.
            int i = selectedTab == 1 ? 1 : 2;
            // Header names are matched without regard to case against the same localized titles
            // that addContentRow used. A title that differed between the two calls would leave
            // clicks on that row unrouted.
            if (row.getHeaderItem().getName().equalsIgnoreCase(resolvedString)) {
                // The "See More" id marks the extra item that addContentRow appends after 15
                // entries. It opens the full list for the current tab.
                if ("See More".equals(contentData.contentId)) {
                    if (selectedTab == 1) {
                        ((FragmentNavigator) this.uiFragmentInterface).pushUIFragment(new RecordedMoviesFragment(), true);
                    } else {
                        ((FragmentNavigator) this.uiFragmentInterface).pushUIFragment(new ScheduledMoviesFragment(), true);
                    }
                } else {
                    // A real movie opens the recording details screen directly, and the tab
                    // chooses its analytics page name.
                    RecordingDetailsFragment recordingDetailsFragment = new RecordingDetailsFragment();
                    recordingDetailsFragment.content = contentData;
                    if (manageRecordingsTabPresenter.selectedTab == 1) {
                        recordingDetailsFragment.pageName = "Movie Recording Actions/Recorded";
                    } else {
                        recordingDetailsFragment.pageName = "Movie Recording Actions/Scheduled";
                    }
                    recordingDetailsFragment.pendingCallback = new TaskCallback(this, 7);
                    // Hides this screen from accessibility services before the details screen is
                    // pushed over it.
                    getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    ((FragmentNavigator) this.uiFragmentInterface).pushFragmentWithTag(recordingDetailsFragment);
                }
            } else if (row.getHeaderItem().getName().equalsIgnoreCase(resolvedString2)) {
                if ("See More".equals(contentData.contentId)) {
                    if (selectedTab == 1) {
                        ((FragmentNavigator) this.uiFragmentInterface).pushUIFragment(new RecordedSeriesFragment(), true);
                    } else {
                        ((FragmentNavigator) this.uiFragmentInterface).pushUIFragment(new ScheduledSeriesFragment(), true);
                    }
                } else {
                    // Series items go through pushContent, with flags that ask for recording
                    // details and the tab-derived type.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("NavigateToRecordingDetails", true);
                    bundle.putInt("RecordingDetailsType", i);
                    ((FragmentNavigator) this.uiFragmentInterface).pushContent(contentData, bundle);
                }
            } else if (row.getHeaderItem().getName().equalsIgnoreCase(resolvedString3)) {
                // The individual episodes row is only built on the scheduled tab, so its full list
                // is always the scheduled one.
                if ("See More".equals(contentData.contentId)) {
                    ((FragmentNavigator) this.uiFragmentInterface).pushUIFragment(new ScheduledEpisodesFragment(), true);
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("NavigateToRecordingDetails", true);
                    bundle2.putInt("RecordingDetailsType", i);
                    ((FragmentNavigator) this.uiFragmentInterface).pushContent(contentData, bundle2);
                }
            }
        }
    }

    // Item selected: keeps focus on the active tab and remembers the focused content.
    @Override
    public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row rowObject) {
        ManageRecordingsTabPresenter manageRecordingsTabPresenter = this.tabPresenter;
        int selectedTab = manageRecordingsTabPresenter.selectedTab;
        TextView textView = (TextView) rowViewHolder.view.findViewById(R.id.record_tab);
        View view = rowViewHolder.view;
        TextView textView2 = (TextView) view.findViewById(R.id.schedule_tab);
        View findViewById = view.findViewById(R.id.recorded_tab_image);
        View findViewById2 = view.findViewById(R.id.scheduled_tab_image);
        // The tab views exist only in rows whose layout contains them. For other rows the lookups
        // return null and focus is left alone.
        if (textView != null && textView2 != null) {
            // Focus follows selectedTab: tab 1 moves it to the recorded text and image, and any
            // other value moves it to the scheduled ones.
            if (selectedTab == 1) {
                textView2.clearFocus();
                textView.requestFocus();
                findViewById2.clearFocus();
                findViewById.requestFocus();
            } else {
                textView.clearFocus();
                textView2.requestFocus();
                findViewById.clearFocus();
                findViewById2.requestFocus();
            }
        }
        if (item instanceof ContentData) {
            this.selectedContent = (ContentData) item;
        } else {
            this.selectedContent = null;
        }
        // Posted to this thread's looper, so the task runs after the current selection callback
        // has returned.
        new Handler().post(new v0_2(this, 23));
    }

    // Back hides the spinner, page up/down jump to the first/last row, play keys are consumed.
    @Override
    public final boolean handleKeyUp(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // Back hides the controller's spinner before the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((TvControllerFragment) this.tvController).hideSpinner();
            return super.handleKeyUp(keyEvent);
        } else if (keyCode != KeyEvent.KEYCODE_PAGE_UP) {
            if (keyCode != KeyEvent.KEYCODE_PAGE_DOWN) {
                // Play and play/pause fall through to return true, so they are consumed without
                // any action. Every key not listed goes to the base class.
                if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    return super.handleKeyUp(keyEvent);
                }
            } else {
                GridScrollUtils gridScrollUtils = this.gridScrollUtils;
                // Page keys act on gridFragment's grid view, so they need onViewCreated to have
                // run.
                VerticalGridView verticalGridView = this.gridFragment.gridView;
                gridScrollUtils.getClass();
                GridScrollUtils.scrollToLast(verticalGridView);
            }
        } else {
            GridScrollUtils gridScrollUtils2 = this.gridScrollUtils;
            VerticalGridView verticalGridView2 = this.gridFragment.gridView;
            gridScrollUtils2.getClass();
            GridScrollUtils.scrollToFirst(verticalGridView2);
        }
        return true;
    }

    public final void setSpinnerVisible(boolean visible) {
        PlaybackCallbacks playbackCallbacks = this.tvController;
        // Without a controller the call does nothing.
        if (playbackCallbacks != null) {
            if (visible) {
                ((TvControllerFragment) playbackCallbacks).showSpinner();
            } else {
                ((TvControllerFragment) playbackCallbacks).hideSpinner();
            }
        }
    }

    public final void updateEmptyView() {
        int selectedTab = this.tabPresenter.selectedTab;
        // A size of 1 means only the meter row exists. Tab 1 picks the recorded empty text, and
        // any other value picks the scheduled one; for example, on tab 2 with no scheduled rows,
        // the scheduled text is shown.
        if (this.rowsAdapter.size() == 1) {
            TextView textView = this.emptyView;
            textView.setText(this.strings.getResolvedString(selectedTab == 1 ? R.string.recorded_tab_empty_state_text : R.string.scheduled_tab_empty_state_text));
            this.emptyView.setVisibility(View.VISIBLE);
            // The text is made focusable only when voice-over announcing is on, so a screen reader
            // can land on it; otherwise it is left unfocusable.
            if (AppManager.mainController.getVoiceOver().isAnnounceEnabled()) {
                this.emptyView.setFocusable(true);
                return;
            }
            return;
        }
        this.emptyView.setFocusable(false);
        this.emptyView.setVisibility(View.INVISIBLE);
    }

    public final void setupRowsAdapter() {
        Object obj;
        // Builds the adapter only once per fragment. The loading observer calls this again after
        // each load, and those later calls change nothing.
        if (this.rowsAdapter == null) {
            ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
            // Leanback picks a presenter by the row's class, so meter rows, InlineRow content
            // rows, ContentDataRow and ContentDataItem each get an entry. The two list presenters
            // are separate instances sharing the same wrapper and listener.
            presenterSelector.addClassPresenter(RecordingMeterPresenter.RecordingMeterRow.class, new RecordingMeterPresenter());
            InlineRowPresenter inlineRowPresenter = new InlineRowPresenter();
            inlineRowPresenter.horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.poster_row_margin);
            presenterSelector.addClassPresenter(InlineRow.class, inlineRowPresenter);
            RowPresenter rowPresenter = new RecordingListPresenter(this.uiFragmentInterface, this.tvController, this.recordingWrapper, this.mediaHelper);
            rowPresenter.setHeaderPresenter(new ManageRowPresenter());
            presenterSelector.addClassPresenter(ContentDataRow.class, rowPresenter);
            presenterSelector.addClassPresenter(ContentDataItem.class, new RecordingListPresenter(this.uiFragmentInterface, this.tvController, this.recordingWrapper, this.mediaHelper));
            java.util.Objects.requireNonNull(presenterSelector);
            this.rowsAdapter = new ArrayObjectAdapter(presenterSelector);
            RecordingActionCallbackImpl actionCallback = new RecordingActionCallbackImpl();
            // The meter row is added before the adapter is attached, so it is always at index 0.
            RecordingMeterPresenter.RecordingMeterRow recordingMeterRow = new RecordingMeterPresenter.RecordingMeterRow(this.tabPresenter, actionCallback);
            this.rowsAdapter.add(recordingMeterRow);
            this.gridFragment.setAdapter(this.rowsAdapter);
        }
    }

    public final void addContentRow(int titleId, List<ContentData> list) {
        // An empty list adds no row, so sections without recordings do not appear.
        if (StringUtils.isEmpty(list)) {
            return;
        }
        ContentCardOptions contentCardOptions = new ContentCardOptions(2);
        contentCardOptions.cardStyle = R.style.ManageRecordingViewImageCardView;
        contentCardOptions.compactLayout = false;
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(new ContentCardPresenter(contentCardOptions));
        // At most 15 cards are added. For example, 20 items give 15 cards plus a See More card,
        // exactly 15 give 15 cards and no See More, and 16 give 15 plus See More.
        for (ContentData contentData : list) {
            rowAdapter.add(contentData);
            if (rowAdapter.size() >= 15) {
                break;
            }
        }
        if (list.size() > 15) {
            rowAdapter.add(ContentDataFactory.createHeader(this.strings.getResolvedString(R.string.module_see_more_title), "See More"));
        }
        String resolvedString = this.strings.getResolvedString(titleId);
        // Every header uses id 0. The name is what onItemClicked matches, and the description
        // repeats it.
        HeaderItem headerItem = new HeaderItem(0, resolvedString);
        headerItem.setDescription(resolvedString);
        // Rows are appended, so the order of the addContentRow calls sets the on-screen order.
        this.rowsAdapter.add(new InlineRow(headerItem, rowAdapter));
    }

    public final void populateRows(int tab) {
        // Removes every row after the meter row. min always equals size - 1; with 4 rows, index 1
        // is removed three times, leaving only the meter row.
        if (this.rowsAdapter.size() > 1) {
            ArrayObjectAdapter adapter = this.rowsAdapter;
            int min = Math.min(adapter.size(), adapter.size() - 1);
            if (min > 0) {
                for (int i = 0; i < min; i++) {
                    adapter.removeItems(1, 1);
                }
            }
        }
        this.emptyView.setFocusable(false);
        this.emptyView.setVisibility(View.INVISIBLE);
        // Recorded shows series, then movies; scheduled shows series, individual episodes, then
        // movies. A tab other than 1 or 2 only clears the rows.
        if (tab == 1) {
            // LiveData.k marks a value that was never set.
            Object recordedValue = this.viewModel.recordedData.getValue();
            RecordingsViewModel.RecordedData recordedData = (RecordingsViewModel.RecordedData) recordedValue;
            // A null value adds no rows, and updateEmptyView then shows the empty text.
            if (recordedData != null) {
                addContentRow(R.string.manage_recordings_series_title, recordedData.series);
                addContentRow(R.string.manage_recordings_movies_title, recordedData.movies);
            }
            // A screen view event is published on every call, tab changes included.
            EventHub.getInstance().publish(new ViewedScreenEvent("Manage Recordings/Recorded"));
        } else if (tab == 2) {
            Object scheduledValue = this.viewModel.scheduledData.getValue();
            RecordingsViewModel.ScheduledData scheduledData = (RecordingsViewModel.ScheduledData) scheduledValue;
            if (scheduledData != null) {
                addContentRow(R.string.manage_recordings_series_title, scheduledData.series);
                addContentRow(R.string.manage_recordings_scheduled_episodes_title, scheduledData.individualEpisodes);
                addContentRow(R.string.manage_recordings_movies_title, scheduledData.movies);
            }
            EventHub.getInstance().publish(new ViewedScreenEvent("Manage Recordings/Scheduled"));
        }
        updateEmptyView();
    }
}
