/*
 * Leanback rows fragment that lists playback options for one piece of content. It builds a
 * PostrollContentModel from contentData as its content filter and fetches its details. When
 * loading completes it adds one row of subscribed options and one of options needing a
 * subscription. PlaybackOptionsRowPresenter renders both rows and items, configured by whether a
 * start-over model is set.
 */
package com.symerex.client.connect.tv.playback;

import com.adobe.mobile.Analytics;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.models.InfoModelBase;
import com.symerex.client.connect.core.models.PostrollContentModel;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;

import app.tvdetails.ContentRowsFragment;
import app.tvdetails.OptionsHeaderPresenter;
import app.tv.browse2.ContentDataItem;
import app.tv.browse2.ContentDataRow;
import rx.Observable;

/**
 * Fragment holding the playback options rows.
 */
public class PlaybackOptionsRowFragment extends ContentRowsFragment {

    /**
     * Assigned by PlaybackOptionsOverlayFragment before the fragment is attached; this class only
     * checks whether it is null.
     */
    public StartOverPlaybackOptionModel model;

    @Override
    public final androidx.leanback.widget.PresenterSelector createPresenterSelector() {
        androidx.leanback.widget.ClassPresenterSelector selector = new androidx.leanback.widget.ClassPresenterSelector();
        // Row and item presenters are separate instances; only the row presenter is given an
        // OptionsHeaderPresenter for its header.
        androidx.leanback.widget.RowPresenter rowPresenter =
                new PlaybackOptionsRowPresenter(contentSource, connectManager, model != null);
        rowPresenter.setHeaderPresenter(new OptionsHeaderPresenter());
        selector.addClassPresenter(ContentDataRow.class, rowPresenter);
        selector.addClassPresenter(ContentDataItem.class, new PlaybackOptionsRowPresenter(contentSource, connectManager, model != null));
        return selector;
    }

    @Override
    public final Observable<ContentData> loadContent() {
        // Once every option has loaded, the rows list the subscribed options first, then those
        // that need a subscription.
        PostrollContentModel options = (PostrollContentModel) contentFilter;
        // The cast above requires contentFilter to be the PostrollContentModel that
        // createContentFilter returns. Rows are added only in doOnCompleted, on the main thread
        // after observeOn, so an error from fetchDetails adds no rows.
        return contentFilter.fetchDetails().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnCompleted(() -> {
            addContentRows(getString(R.string.subscribed_text), options.items, null);
            addContentRows(getString(R.string.subscription_required_text), options.listeners, null);
        });
    }

    @Override
    public final InfoModelBase createContentFilter() {
        return new PostrollContentModel(contentData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume republishes this content as the current content and reports a Play Options
        // state to Adobe Analytics.
        EventHub.getInstance().currentContent.updateContentData(contentData);
        Analytics.trackState("Play Options", null);
    }
}
