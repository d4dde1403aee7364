/*
 * Shows a module section as a grid whose rows come from an ItemPresenter chosen by the intent's
 * template. Pages are fetched from a data source that subclasses create. The single items list is
 * shared by the adapter, the ModuleSection and the scroll listener. onStart triggers the first
 * load. Scrolling to the last row loads more, through loadData's guards. A DMA update broadcast
 * clears the list and rebuilds the source. When createDataSource returns null, the list is shown
 * as given and only the empty view is updated.
 */
package modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.exoplayer.hls.n_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.util.StringUtils;

import analytics.AnalyticsTracker;
import app.callback.CallbackDispatcher2;
import app.connect.component.ConnectComponentImpl;
import app.dialog.ErrorAlertDialog;
import app.dispatch.ActionDispatcher;
import app.layout.FilterStage;
import app.layout.LayoutItem;
import app.localization.LocalizedStrings;
import tilelist.ContentAction;
import tilelist.ModuleSection;
import guide.RequestHolder;
import rx.Subscription;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

public abstract class BaseModuleChildActivity extends BaseMobileActivity {
    // ui
    public PresenterAdapter adapter;
    /**
     * Kept so refreshUI can recreate the data source from the same id.
     */
    public String dataSourceId;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    public String title = "";
    // sub
    public RequestHolder dataSource;
    /**
     * Holds the fetch in progress. It is unsubscribed before each new load and on destroy.
     */
    public Subscription loadSubscription;

    /**
     * Raw list handed by reference to both the adapter and the ModuleSection, so clearing it
     * empties both.
     */
    public final ArrayList items = new ArrayList<>();

    @Override
    public final ErrorAlertDialog.ErrorCallback getOnErrorListener() {
        return new ActionDispatcher(this, 16);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_child);
        recyclerView = findViewById(R.id.details_recycler_view);
        progressBar = findViewById(R.id.details_spinner);
        emptyView = findViewById(R.id.details_child_empty_title);
        String template = null;
        String fullSearchQuery = "NA";
        String moduleTitle = "NA";
        String module_id = "NA";

        Intent intent = getIntent();

        // getStringExtra returns null for absent extras, so fullSearchQuery and moduleTitle lose
        // their "NA" defaults here. Only module_id keeps its default when the extra is missing.
        if (null != intent) {
            template = intent.getStringExtra("moduleItemTemplate");
            fullSearchQuery = intent.getStringExtra("fullSearchQuery");
            moduleTitle = intent.getStringExtra("title");
            String id = intent.getStringExtra("module_id");

            module_id = (null != id) ? id : module_id;
        }
        if (null == template) {
            // if template not provided in the intent
            // present 'landscape_brief' type  for list pages
            template = "landscape_brief";
        }
        ItemPresenter presenter = AnalyticsTracker.presenterFor(template);
        // A presenter reporting -1, as BasePresenter does, gets a single column. Otherwise the
        // column count is read from its integer resource.
        int spanCount = presenter.getSpanResId() > -1 ? getResources().getInteger(presenter.getSpanResId()) : 1;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        PresenterAdapter p = new PresenterAdapter(this, presenter, items);
        ModuleSection info = new ModuleSection(
                moduleTitle,
                module_id,
                fullSearchQuery,
                items,
                template);
        // Setting ui here means PresenterAdapter never creates its own per-position default
        // provider.
        p.ui = new ItemInfoProvider(info, preferredNetwork);
        adapter = p;
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ModuleScrollListener(this));
        // 2. Intents
        intent = getIntent();
        if (intent != null) {
            dataSourceId = intent.getStringExtra("data_source_id");
            // A null source means the full data set was supplied and nothing is fetched.
            dataSource = createDataSource(dataSourceId);
            title = intent.getStringExtra("title");
            String sectionId = intent.getStringExtra("module_section_id");
            fullSearchQuery = intent.getStringExtra("fullSearchQuery");
        }
        // 3. The standard stuff
        setupToolbar();
        toolbar.setTitle(title);
        // Set toolbar title content contentDescription
        if (toolbar.getChildCount() > 0) {
            LocalizedStrings strings = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
            // The toolbar's first child is announced as the title followed by the localized
            // heading word.
            String accessibilityDescription = title + " " + strings.getResolvedString(R.string.accessibility_heading);
            toolbar.getChildAt(0).setContentDescription(accessibilityDescription);
        }
        if (dataSource == null) {
            // we were given the full set of data to display, so just show it
            updateEmptyState();
        }
    }

    public abstract RequestHolder createDataSource(String source_id);

    @Override
    public void onResume() {
        EventHub.getInstance().currentContent.updateContentData(null);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading starts only while the list is still empty, so returning to a populated screen
        // does not fetch the first page again.
        if (dataSource != null && StringUtils.isEmpty(items)) {
            loadData();
        }
    }

    @Override
    public final void refreshUI(String result) {
        // On this action, items are discarded and the source is rebuilt, which restarts paging
        // from the first batch. Any other result only posts a UI update.
        if ("com.symerex.mobiconnect.DMA_UPDATE".equals(result)) {
            if (dataSource != null) {
                // discard any data we have so far.
                items.clear();
                mHandler.post(new n_2(this, 9));
                // create a new data source and clear any cached reference there
                dataSource = createDataSource(dataSourceId);
                if (dataSource == null) {
                    updateEmptyState();
                } else {
                    // reload if there was no data fetched, return to first batch
                    loadData();
                }
            }
        } else {
            mHandler.post(new androidx.activity.h_2(this, 18));
        }
    }

    @Override
    public void onDestroy() {
        if (null != loadSubscription) {
            // Unsubscribing keeps the pending fetch from delivering results to a destroyed
            // activity.
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /* load data */
    public final void loadData() {
        //check if any pending data fetches or no more data to fetch:
        ContentDataSource source = (dataSource == null) ? null : (ContentDataSource) dataSource.first;
        // Returns early when there is no source, nothing more to fetch, or a fetch is running.
        // This matters because the scroll listener may call in repeatedly.
        if ((source == null) || !source.isMoreAvailable() || source.loading) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // cancel prior fetch operations
        if (null != loadSubscription) {
            loadSubscription.unsubscribe();
        }
        // The RxJava 3 stream is bridged to RxJava 1 with a BUFFER backpressure strategy. Each
        // emission passes through concatMap in order, and all results are collected into one list
        // on the io scheduler. That list goes to DispatchAdapter on the main thread, and errors go
        // to CallbackDispatcher2.
        loadSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(
                source.load(dataSource.second).concatMap(new CallbackHandler(15)), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                .toList()
                .subscribeOn(Schedulers.io())
                .toSingle()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DispatchAdapter(this, 5), new CallbackDispatcher2(this, 3));
    }

    // events
    public final void updateEmptyState() {
        // The empty view follows the adapter's count, which reads the shared items list.
        int visibility = adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visibility);
    }

    // INFO PROVIDER
    //////////////////////////////////////////////////////////////////////////

    public final class ItemInfoProvider extends FilterStage {

        public final ModuleSection info;

        /**
         * Passes null to FilterStage and writes the preferred network into the shared section
         * object.
         */
        public ItemInfoProvider(ModuleSection info, String preferredNetwork) {
            super(null);
            this.info = info;
            info.networkId = preferredNetwork;
        }

        @Override
        public final ContentAction resolve() {
            return info;
        }

        @Override
        public final LayoutItem apply(LayoutItem item) {
            ContentAction sectionItem = info;

            // Subtitle prefers a non-blank search query over the title. With no intent, the query
            // defaults to "NA", which is not blank, so the subtitle becomes "NA".
            item.subtitle = StringUtils.isNotBlank(sectionItem.getSearchQuery()) ? sectionItem.getSearchQuery() : sectionItem.getTitle();
            item.title = sectionItem.getTitle();
            item.link = sectionItem.getId();
            // The image URL field carries the section's template id.
            item.imageUrl = sectionItem.getTemplateId();

            return item;
        }

    }

    public static final int DEFAULT_INDEX = 0;
}
