/*
 * Lists the recording options for one piece of content as leanback rows. onCreate builds a
 * recording wrapper from the navigation interface and controller, and the presenter selector hands
 * that wrapper to the option presenters. The content comes from a SharedAssetsModel built on
 * contentData. Each resume marks that content as current in the event hub and records an analytics
 * state.
 */
package com.symerex.client.connect.tv.settings.recording;

import com.adobe.mobile.Analytics;
import android.os.Bundle;

import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowPresenter;

import app.tv.browse2.ContentDataItem;
import app.tv.browse2.ContentDataRow;
import app.tvdetails.ContentRowsFragment;
import app.tvdetails.OptionsHeaderPresenter;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.models.InfoModelBase;
import com.symerex.client.connect.core.models.SharedAssetsModel;
import rx.Observable;

public class RecordAssetOptionsRowsFragment extends ContentRowsFragment {
    public TVRecordingManagerWrapper recordingWrapper;

    @Override
    public final PresenterSelector createPresenterSelector() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // Rows and items get separate presenter instances. Both take the wrapper held at call
        // time, which is null until onCreate has assigned it.
        RowPresenter recordAssetOptionPresenter = new RecordAssetOptionPresenter(this.contentSource, this.recordingWrapper);
        recordAssetOptionPresenter.setHeaderPresenter(new OptionsHeaderPresenter());
        presenterSelector.addClassPresenter(ContentDataRow.class, recordAssetOptionPresenter);
        presenterSelector.addClassPresenter(ContentDataItem.class, new RecordAssetOptionPresenter(this.contentSource, this.recordingWrapper));
        return presenterSelector;
    }

    @Override
    public final InfoModelBase createContentFilter() {
        return new SharedAssetsModel(this.contentData);
    }

    @Override
    public final Observable<ContentData> loadContent() {
        return this.contentFilter.fetchDetails();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The mode is set on the same instance that is stored in the field, so presenters created
        // from that field see it.
        TVRecordingManagerWrapper wrapper = new TVRecordingManagerWrapper(getContext(), this.contentSource, this.connectManager);
        this.recordingWrapper = wrapper;
        wrapper.mode = 6;
    }

    @Override
    public final void onResume() {
        super.onResume();
        EventHub.getInstance().currentContent.updateContentData(this.contentData);
        Analytics.trackState("Recording Program Options", null);
    }
}
