/*
 * Shows the home feed as a vertical list of module sections, loaded through a ModulesLoader and
 * drawn by a ModuleAdapter. loadFeed streams sections into two lists: sourceItems keeps every
 * section in arrival order, and items holds a BadgePresenter only for sections with content, which
 * is what the adapter shows. A first load or a pull-to-refresh rebuilds both lists, while a load
 * over items already shown updates sections in place through applyItemUpdate, which
 * FeaturedSubscriber also calls. Lifecycle callbacks cancel and restart the load and two timers,
 * and the section state of the activity-scoped FeaturedViewModel is cleared when a load finishes.
 */
package com.symerex.client.connect.mobile.tablet;

import analytics.AnalyticsTracker;
import app.badge.ui.BadgePresenter;
import app.callback.CallbackDispatcher;
import app.connect.component.ConnectComponentImpl;
import app.dialog.ErrorAlertDialog;
import app.screens.dispatch.ScreenResultDispatcher;
import app.flags.FeatureOverrides;
import modules.ModuleAdapter;
import tilelist.ModuleSection;
import app.aggregator.TileSource;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fortcollins.tv.platform.R;
import com.google.android.material.appbar.AppBarLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.MultiplexedTask;
import com.symerex.client.connect.core.modules.models.HomepageAggregatorModuleModel;
import com.symerex.client.connect.core.modules.models.ModulesLoader;
import com.symerex.client.connect.core.presenters.FunctionAdapterAction;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.mobile.BaseTabFragment;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import rx.Observable;

import rx.Subscriber;
import rx.Subscription;

public class FeaturedFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final int DEFAULT_FLAG = 0;

    public RecyclerView recyclerView;
    /**
     * Rows the adapter shows; each presenter wraps a section from sourceItems that had items when
     * added.
     */
    public ArrayList items;
    /**
     * Every received section, empty ones included, in load order; applyItemUpdate uses it to place
     * a section that later gains content.
     */
    public ArrayList sourceItems;
    public ModuleAdapter adapter;
    public ModulesLoader moduleModel;
    public Subscription loadSubscription;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public TextView emptyView;
    public AppBarScrollListener appBarListener;
    public Subscription periodicRefreshSubscription;
    /**
     * Set between onResume and onPause; handleLoadError shows alerts only while it is true.
     */
    public boolean resumed = false;
    /**
     * True after a load ended with at least one shown row; while false, onCreateView and onResume
     * start a new load.
     */
    public boolean contentLoaded = false;
    /**
     * Scroll state that onViewStateRestored holds back until finishLoading has rows to restore it
     * onto.
     */
    public Parcelable savedLayoutState;
    /**
     * Seconds value stamped at the first view creation; -1 means not yet set, and onStart measures
     * the elapsed refresh interval from it.
     */
    public long lastRefreshTime = -1L;
    public FeaturedViewModel viewModel;

    public ModulesLoader createContentSource() {
        TileSource searchRepository =
                ((ConnectComponentImpl) AppManager.appDependencies).getSearchRepository();
        Context context = getContext();
        return new HomepageAggregatorModuleModel(context, searchRepository);
    }

    public final void loadFeed() {
        // Only one load runs at a time, so a caller that needs a fresh load must cancel
        // loadSubscription first, as onNavigateTo does.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            // a load is already in flight
            return;
        }

        loadSubscription = moduleModel.loadModules()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnUnsubscribe(new MultiplexedTask(this, 6))
                .subscribe(new Subscriber() {
                    // items are already shown and this is not a manual refresh: update them in place
                    final boolean replacing = !items.isEmpty() && !visible;
                    // Set by the first section; lets a rebuilding load clear the old lists once
                    // before appending, and tells onCompleted whether anything arrived.
                    boolean received = false;

                    @Override
                    public void onCompleted() {
                        // A load that emitted nothing empties both lists, so finishLoading then
                        // finds items empty and shows the empty view.
                        if (!received) {
                            items.clear();
                            sourceItems.clear();
                            adapter.notifyDataSetChanged();
                        }
                        finishLoading(FeaturedFragment.this);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleLoadError(FeaturedFragment.this, throwable);
                    }

                    @Override
                    public void onNext(Object o) {
                        ModuleSection n = (ModuleSection) o;
                        if (replacing) {
                            progressBar.setVisibility(View.GONE);
                            this.received = true;
                            applyItemUpdate(FeaturedFragment.this, n);
                        } else {
                            if (!this.received) {
                                items.clear();
                                sourceItems.clear();
                                adapter.notifyDataSetChanged();
                            }
                            this.received = true;

                            swipeRefresh.setRefreshing(false);
                            emptyView.setVisibility(View.GONE);

                            // The section is kept in sourceItems even when it has no items, so its
                            // place in load order is known if a later update gives it content.
                            sourceItems.add(n);
                            if (!n.hasItems()) {
                                return;
                            }
                            if ("DetailPage/Network/".equals(getPageName())
                                    && "full_bleed".equals(n.getTemplateId())) {
                                n.fullBleed = true; // mark full-bleed modules on the network detail page
                            }
                            items.add(new BadgePresenter(n, AnalyticsTracker.fromType(n.getTemplateId())));
                            adapter.notifyItemInserted(items.size() - 1);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return "Home";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from the activity's provider, so it outlives this fragment's views;
        // the observer is bound to the activity as well, which is why onDestroy removes it.
        this.viewModel = new ViewModelProvider(getActivity()).get(FeaturedViewModel.class);
        this.viewModel.sections.observe(getActivity(), new ScreenResultDispatcher(this, 2));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.featured_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Non-empty lists kept from an earlier view survive, so a rebuilt view can show them again
        // without reloading.
        if (StringUtils.isNullOrEmpty(items)) {
            items = new ArrayList();
        }
        if (StringUtils.isNullOrEmpty(sourceItems)) {
            sourceItems = new ArrayList();
        }
        appBarListener = new AppBarScrollListener(
                (AppBarLayout) getActivity().findViewById(R.id.app_bar_layout));
        moduleModel = createContentSource();

        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.featured_fragment_refresh);
        swipeRefresh.setColorSchemeResources(R.color.highlight);
        swipeRefresh.setOnRefreshListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.featured_fragment_spinner);
        emptyView = (TextView) view.findViewById(R.id.no_data);

        // A new adapter and load are made only when there is no adapter yet or the last load did
        // not end with content; otherwise the kept adapter and rows are reattached.
        if (adapter == null || !contentLoaded) {
            progressBar.setVisibility(View.VISIBLE);
            ArrayList items1 = items;
            FragmentActivity fragmentActivity = getActivity();
            adapter = new ModuleAdapter(items1, fragmentActivity);
            loadFeed();
        }
        recyclerView.setAdapter(adapter);

        // Stamped only once, so the timer in onStart counts from when the feed was first shown,
        // not from each view rebuild.
        if (this.lastRefreshTime < 0) {
            this.lastRefreshTime = TimeUtils.currentTimeSeconds();
        }

        return view;
    }

    /**
     * Ends a failed load. An alert needs a non-null throwable, a resumed fragment and an error
     * type other than DATA_ERROR; a throwable that is not a SimpleException keeps a null type and
     * qualifies. Clearing contentLoaded makes the next onResume load again.
     */
    public static void handleLoadError(FeaturedFragment fragment, Throwable throwable) {
        fragment.swipeRefresh.setRefreshing(false);

        // data errors get no alert
        ErrorType errorType = null;
        if (throwable instanceof SimpleException) {
            errorType = ((SimpleException) throwable).getErrorType();
        }
        if (throwable != null && errorType != ErrorType.DATA_ERROR && fragment.resumed) {
            new ErrorAlertDialog.ErrorAlertBuilder(throwable).showWithoutActivity();
        }

        fragment.progressBar.setVisibility(View.GONE);
        if (fragment.items.isEmpty()) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }

        fragment.contentLoaded = false;
        fragment.visible = false;
    }

    /**
     * Ends a completed load: contentLoaded records whether any row is shown, and a scroll position
     * deferred by onViewStateRestored is applied once rows exist.
     */
    public static void finishLoading(FeaturedFragment fragment) {
        if (fragment.items.isEmpty()) {
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.contentLoaded = false;
        } else {
            fragment.contentLoaded = true;
            if (fragment.savedLayoutState != null) {
                fragment.recyclerView.getLayoutManager().onRestoreInstanceState(fragment.savedLayoutState);
                fragment.savedLayoutState = null;
            }
        }

        FeaturedViewModel viewModel = fragment.viewModel;
        // The view model's section keys and the set held by its sections LiveData are emptied; the
        // LiveData value is cast to HashSet, so another value type would throw here.
        viewModel.sectionKeys.clear();

        Object registeredIds = viewModel.sections.getValue();
        HashSet sectionLiveData = (HashSet)
                registeredIds;
        if (sectionLiveData != null) {
            sectionLiveData.clear();
        }

        fragment.swipeRefresh.setRefreshing(false);
        fragment.progressBar.setVisibility(View.GONE);
        // With visible reset, the next load over rows already shown takes the in-place update path
        // until onRefresh sets it again.
        fragment.visible = false;
    }

    /**
     * Merges one section into the shown list by id. A shown section is replaced, or removed when
     * hasValue reports its items empty. A section not shown is inserted only if it has items and
     * its id is in sourceItems, and any other section is ignored.
     */
    public static void applyItemUpdate(FeaturedFragment fragment, ModuleSection moduleSection) {
        if ("DetailPage/Network/".equals(fragment.getPageName())
                && "full_bleed".equals(moduleSection.getTemplateId())) {
            moduleSection.fullBleed = true; // mark full-bleed modules on the network detail page
        }

        BadgePresenter oldValue = null;
        int position = -1;

        Iterator cellIterator = fragment.items.iterator();
        BadgePresenter nextItem;
        // Scans the shown presenters for a matching section id; the branch taken when the scan
        // runs out handles sections not shown.
        while (true) {
            if (!cellIterator.hasNext()) {
                // Check whether the update is for an item that isn't displayed/visible yet
                if (moduleSection.hasItems()) {
                    Iterator sourceIterator = fragment.sourceItems.iterator();
                    while (true) {
                        if (!sourceIterator.hasNext()) {
                            break;
                        }
                        ModuleSection section = (ModuleSection) sourceIterator.next();
                        if (section.getId().equals(moduleSection.getId())) {
                            // A section not yet shown is inserted after the shown sections that
                            // precede it in sourceItems.
                            position = displayIndexOf(fragment, fragment.sourceItems.indexOf(section));
                            break;
                        }
                    }
                    // Not a known section; nothing to change
                    if (position == -1) {
                        return;
                    }

                    // Otherwise, enable the item
                    fragment.items.add(position, new BadgePresenter(
                            moduleSection, AnalyticsTracker.fromType(moduleSection.getTemplateId())));
                    fragment.adapter.notifyItemInserted(position);
                }
                return;
            }
            nextItem = (BadgePresenter) cellIterator.next();
            if (((ModuleSection) nextItem.data).getId().equals(moduleSection.getId())) {
                oldValue = nextItem;
                position = fragment.items.indexOf(nextItem);
                break;
            }
        }

        // Replace the module, or remove it when it has no content
        if (!StringUtils.hasValue(moduleSection.items)) {
            // position is the matched row's index, so only that one row is removed or changed.
            fragment.items.remove(position);
            fragment.adapter.notifyItemRangeRemoved(position, 1);
        } else {
            BadgePresenter newValue = new BadgePresenter(
                    moduleSection, AnalyticsTracker.fromType(moduleSection.getTemplateId()));
            // replaceAll compares with equals and reports whether anything was swapped, so the
            // change is notified only when the old presenter was still in the list.
            if (Collections.replaceAll(fragment.items, oldValue, newValue)) {
                fragment.adapter.notifyItemRangeChanged(position, 1, null);
            }
        }
    }

    /**
     * Counts the shown sections whose id is among the first sourceIndex entries of sourceItems,
     * which gives the insert index that keeps load order. Example: sourceItems A, B, C, D with
     * only A and D shown; for C, sourceIndex is 2, A matches within A, B and D does not, so C goes
     * to index 1, between A and D.
     */
    private static int displayIndexOf(FeaturedFragment fragment, int sourceIndex) {
        int position = 0;
        for (Object item : fragment.items) {
            ModuleSection shown = (ModuleSection) ((BadgePresenter) item).data;
            for (int i = 0; i < sourceIndex; i++) {
                if (((ModuleSection) fragment.sourceItems.get(i)).getId().equals(shown.getId())) {
                    position++;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public final void onNavigateTo(String string) {
        // REFRESH_UI cancels any running load so loadFeed's guard lets a new one start, then
        // clears both lists so that load rebuilds from scratch. SUBSCRIPTION_CHANGED only redraws
        // the existing rows. DMA_UPDATE reloads without clearing, so rows already shown are
        // updated in place unless visible is set, and it does nothing while a load is running.
        if ("com.symerex.mobiconnect.REFRESH_UI".equals(string)) {
            progressBar.setVisibility(View.VISIBLE);
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
                loadSubscription = null;
            }
            items.clear();
            sourceItems.clear();
            adapter.notifyDataSetChanged();
            loadFeed();
        } else if ("com.symerex.vending.SUBSCRIPTION_CHANGED".equals(string) && adapter != null) {
            adapter.notifyDataSetChanged();
        } else if ("com.symerex.mobiconnect.DMA_UPDATE".equals(string)) {
            loadFeed();
        }
    }

    @Override
    public final void onDestroyView() {
        // Detaching the adapter and the refresh listener lets the old view go, while the adapter
        // stays in its field for the next onCreateView.
        recyclerView.setAdapter(null);
        swipeRefresh.setOnRefreshListener(null);
        swipeRefresh.setRefreshing(false);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        FeaturedViewModel viewModel = this.viewModel;
        LiveData sectionLiveData = viewModel.sections;
        FragmentActivity activity = getActivity();
        // remove the observers bound to the activity
        sectionLiveData.removeObservers(activity);
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cancels a load still running when the fragment leaves its activity; nulling the field
        // lets a later loadFeed start.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // No load is left running while paused; the field is nulled so onResume can start a fresh
        // load if contentLoaded is still false.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        resumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Loads again only when the last load did not end with content, for example after an error
        // or a load cancelled in onPause.
        if (!contentLoaded) {
            loadFeed();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null) {
            // The same key is read back in onViewStateRestored.
            outState.putParcelable("classname.recycler.layout",
                    recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStop removes this listener with clearOnScrollListeners, so each start and stop pair
        // adds it once.
        recyclerView.addOnScrollListener(appBarListener);

        FeatureOverrides.checkKey(R.string.pref_feature_refresh_period_overrides_enabled);
        FeatureOverrides.checkKeyPresent(R.string.pref_feature_refresh_period);

        int refreshPeriodSec =
                ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig().getInt(
                        "featured_screen_refresh_time_period");

        FeatureOverrides.checkKey(R.string.pref_feature_refresh_period_overrides_enabled);
        FeatureOverrides.checkKeyPresent(R.string.pref_feature_refresh_period);
        int refreshPeriod = ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig().getInt(
                "featured_screen_refresh_time_period");

        // Seconds since lastRefreshTime. Example: with a period of 600, 200 elapsed seconds give a
        // first tick after 400 seconds and then one every refreshPeriodSec seconds; 700 elapsed
        // seconds give an immediate tick.
        long disabled = TimeUtils.currentTimeSeconds() - lastRefreshTime;

        if (disabled >= refreshPeriod) {
            // do the start refresh immediately
            disabled = 0;
        } else {
            // do the start refresh after a shortened interval, if applicable
            disabled = refreshPeriod - disabled;
        }

        // periodic feature refresh, first tick after the remaining interval
        Observable timerObs = Observable.interval(disabled, refreshPeriodSec, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

        // Stored so onStop can cancel it; each onStart makes a new timer.
        periodicRefreshSubscription = timerObs.subscribe(new CallbackDispatcher(this, 6));

        FeaturedViewModel viewModel = this.viewModel;

        // live sections refresh every 30 minutes
        long initialDelay = TimeUtils.secondsUntilNextSlot();
        Observable timerObservable = Observable.interval(initialDelay, 1800L, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        kotlin.jvm.functions.Function1 function =
                new PeriodicLiveSectionsRefresh(viewModel);
        // The subscription is kept in the view model, where onStop finds it and cancels it.
        viewModel.subscription = timerObservable.subscribe(new FunctionAdapterAction(function, 1));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // clearOnScrollListeners removes every scroll listener on the list, not only
        // appBarListener.
        recyclerView.clearOnScrollListeners();

        if (periodicRefreshSubscription != null && !periodicRefreshSubscription.isUnsubscribed()) {
            periodicRefreshSubscription.unsubscribe();
        }
        Subscription liveSectionsRefresh = viewModel.subscription;
        if (liveSectionsRefresh != null) {
            liveSectionsRefresh.unsubscribe();
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && recyclerView != null) {
            Parcelable layoutState = savedInstanceState.getParcelable("classname.recycler.layout");
            // With no rows yet the position cannot be applied, so it is held in savedLayoutState
            // for finishLoading; otherwise it is restored at once.
            if (items.isEmpty()) {
                savedLayoutState = layoutState;
            } else {
                recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
            }
        }
    }

    @Override
    public final void onRefresh() {
        // Setting visible marks the load as user-started, so its subscriber rebuilds the lists
        // instead of updating rows in place.
        visible = true;
        loadFeed();
    }

}
