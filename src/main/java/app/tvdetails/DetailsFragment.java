/*
 * Base for a details screen that hosts a VerticalGridFragment child, tagged DetailsRowFragment,
 * and listens to its item selection and clicks. onCreate reads the navigation arguments and builds
 * the recording helper and the inline info module from the subclass's details layout.
 * onViewCreated then adds or reattaches the child grid, giving it an adapter built from the
 * subclass's presenter selector. Selecting an item records it as focusedContent and may re-show
 * its inline info, while clicking an item in an inline row opens inline info for it.
 */
package app.tvdetails;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.media3.exoplayer.b0_2;

import app.callback.PlaybackSource;
import app.mainmenu.TvBaseFragment;
import app.tasks3.ContentClickContext;
import app.tv.browse2.InlineRowPresenter;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.NetworkErrorDialogs;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.recording.RecordingButtonBinder;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.modules.InlineInfoModule;
import com.symerex.client.connect.tv.modules.InlineModules;
import com.symerex.client.connect.tv.settings.recording.TVRemoteRecordingActionHandler;
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint;

import java.util.ArrayList;

import app.ui.rows.ContentTypeMapper;

public abstract class DetailsFragment extends TvBaseFragment implements BaseOnItemViewSelectedListener, BaseOnItemViewClickedListener {

    public ObjectAdapter detailsAdapter;
    public static final int ROW_INDEX = 0;
    public ArrayList<String> channelIdList;
    public Boolean isFromHpt;
    public InlineInfoModule detailsModule;
    public String contentId;
    public ContentData.Type contentType;
    public String network;
    public TVRecordingEntryPoint recordingHelper;
    /** Handles the remote's RECORD key; made on its first press. */
    public TVRemoteRecordingActionHandler recordingActionHandler;
    public VerticalGridFragment detailsFragment;
    public String refType;
    public String sharedId;
    public b0_2 presenterSelectorHelper;

    public ContentData selectedContent;
    /** The item that last got focus, and the content the screen currently shows. */
    public ContentData focusedContent;
    public ContentData currentContent;
    public ListRow selectedRow;
    public String metaDataRootId = "";
    public String externalProviderId = "";

    /**
     * Content comes from the item itself or, failing that, from a PlaybackSource row's current
     * entry. When neither yields one, the inline info is hidden.
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        ContentData contentData = null;
        if (item instanceof ContentData) {
            contentData = (ContentData) item;
        } else if (row instanceof PlaybackSource) {
            contentData = ((PlaybackSource) row).getCurrent();
        }
        if (contentData != null) {
            focusedContent = contentData;
            // Inside an inline row the view is made clickable again, undoing the
            // setClickable(false) done in onItemClicked, and the module is told focus moved.
            if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                itemViewHolder.view.setClickable(true);
                detailsModule.onFocusChanged();

            }

            final InlineInfoModule module = detailsModule;
            // Fails with NullPointerException here if detailsModule was never created.
            module.getClass();
            // Re-show the inline info when the item already shown is selected again
            if (contentData.contentId.equals(module.selectedItemId)) {
                // By default this goes through onItemClicked, which also updates selectedRow and
                // makes the view unclickable again.
                onBindDetails(itemViewHolder, contentData, rowViewHolder, row);
            }

        } else {
            detailsModule.hideInlineInfo();
        }
    }

    /**
     * BACK hides the spinner and releases the recording handler but still falls through to the
     * base handling. RECORD is consumed only while selectedContent is set; otherwise it also goes
     * to the base.
     */
    @Override
    public boolean handleKeyUp(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((TvControllerFragment) tvController).hideSpinner();
            RecordingButtonBinder recordingButtonBinder = recordingHelper;
            if (recordingButtonBinder != null) {
                recordingButtonBinder.releaseHandler();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_RECORD) {
            ContentData contentData = selectedContent;
            if (contentData != null) {
                if (recordingActionHandler == null) {
                    recordingActionHandler = new TVRemoteRecordingActionHandler(getContext(), uiFragmentInterface, tvController);
                }
                recordingActionHandler.resolveAndHandleRecordingAction(contentData, null);
                return true;
            }
        }
        return super.handleKeyUp(event);
    }

    public ObjectAdapter createDetailsAdapter() {
        Object arrayObjectAdapter = ArrayObjectAdapter.class;
        PresenterSelector createPresenterSelector = this.createPresenterSelector();

        // A null selector from the subclass fails here with NullPointerException rather than later
        // inside the adapter.
        java.util.Objects.requireNonNull(createPresenterSelector);
        return new ArrayObjectAdapter(createPresenterSelector);
    }

    /**
     * Items that are not ContentData are ignored. The clicked view stays unclickable until it is
     * selected again, and a ListRow row is remembered in selectedRow. Inline info opens only for
     * an InlineViewHolder row, using its container and a click context carrying network.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {

        if (!(item instanceof ContentData)) {
            return;
        }

        ContentData contentData = (ContentData) item;
        itemViewHolder.view.setClickable(false);
        if (row instanceof ListRow) {
            selectedRow = (ListRow) row;
        }
        if (rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
            SimpleInlineContainer inlineContainer = ((InlineRowPresenter.InlineViewHolder) rowViewHolder).inlineContainer;
            InlineInfoModule module = detailsModule;
            module.showInlineInfoFor(inlineContainer, contentData, itemViewHolder.view, new ContentClickContext(network));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments these fields keep their initial values: the strings, contentType and
        // isFromHpt stay null, and metaDataRootId and externalProviderId stay empty.
        if (getArguments() != null) {
            contentId = getArguments().getString("refid");
            refType = getArguments().getString("reftype");
            sharedId = getArguments().getString("sharedid");
            // The type arrives as an ordinal. getInt gives 0 for a missing key, which maps to the
            // first Type constant, while an ordinal outside the enum throws
            // ArrayIndexOutOfBoundsException.
            contentType = ContentData.Type.values()[getArguments().getInt("contenttype")];
            network = getArguments().getString("network");
            isFromHpt = getArguments().getBoolean("isFromHPTScreen");
            // Missing strings become empty strings, so these two fields stay non-null.
            metaDataRootId = getArguments().getString("metaDataRootId") != null ? getArguments().getString("metaDataRootId") : "";
            externalProviderId = getArguments().getString("externalProviderId") != null ? getArguments().getString("externalProviderId") : "";
            channelIdList = getArguments().getStringArrayList("channelIdList");
        }

        this.presenterSelectorHelper = new b0_2(this, 16);
        recordingHelper = new TVRecordingEntryPoint(tvController, uiFragmentInterface);
        // Selection and click callbacks use detailsModule, so it is built here, before
        // onViewCreated attaches the grid that sends them.
        detailsModule = InlineModules.createInlineModule(uiFragmentInterface, tvController, createDetailsLayout());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.tv_simple_details_fragment, viewGroup, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recording handler, as BACK does.
        RecordingButtonBinder recordingButtonBinder = recordingHelper;
        if (recordingButtonBinder != null) {
            recordingButtonBinder.releaseHandler();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager fragmentManager2 = getChildFragmentManager();
        // When the child manager already holds the tagged grid, as after a state restore, it is
        // reused instead of adding a second one. If this fragment has lost its reference, adapter
        // and listeners are attached again; otherwise nothing changes.
        if (fragmentManager2.findFragmentByTag("DetailsRowFragment") == null) {

            this.detailsFragment = new VerticalGridFragment();
            this.detailsAdapter = createDetailsAdapter();
            this.detailsFragment.setAdapter(this.detailsAdapter);
            this.detailsFragment.setOnItemViewClickedListener(this);
            this.detailsFragment.setOnItemViewSelectedListener(this);
            FragmentTransaction backStackRecord = fragmentManager2.beginTransaction();
            backStackRecord.replace(R.id.vod_details_fragment_container, this.detailsFragment, "DetailsRowFragment");
            // commitNow adds the child synchronously, so the grid is in place when onViewCreated
            // returns.
            backStackRecord.commitNow();
        } else if (this.detailsFragment == null) {
            this.detailsFragment = (VerticalGridFragment) fragmentManager2.findFragmentByTag("DetailsRowFragment");
            this.detailsAdapter = createDetailsAdapter();
            this.detailsFragment.setAdapter(this.detailsAdapter);
            this.detailsFragment.setOnItemViewClickedListener(this);
            this.detailsFragment.setOnItemViewSelectedListener(this);
        }
    }

    /**
     * Shows the no-network alert; the reason is only logged.
     */
    public void showNetworkErrorDialog(String reason) {
        EventHub.getInstance().debug("NET003DEBUG", reason);
        NetworkErrorDialogs.showNetworkError(null);
    }

    public abstract PresenterSelector createPresenterSelector();

    public abstract InlineModules.InlineListener createDetailsLayout();

    public abstract ContentData resolveContent(ContentData contentData);

    /** Shows the details of a selected item again; screens that track the selection override it. */
    public void onBindDetails(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        onItemClicked(itemViewHolder, item, rowViewHolder, row);
    }

}
