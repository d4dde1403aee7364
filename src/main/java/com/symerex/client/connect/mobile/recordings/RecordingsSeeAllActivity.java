/*
 * Shows one recordings data source, chosen by the intent's "data_source_id" extra, which also sets
 * the screen name reported by getScreenName. Between onCreate and onDestroy it holds a
 * subscription to recording updates. While an episode sync is pending, it resumes the program
 * loader in onStart and pauses it in onStop. When needsRefresh is set, onResume rebuilds the data
 * source and reloads the list.
 */
package com.symerex.client.connect.mobile.recordings;

import android.content.Intent;
import android.os.Bundle;

import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.ManageRecordingsModel;
import com.symerex.client.connect.core.recording.RecordingManager;
import guide.RequestHolder;
import io.reactivex.rxjava3.disposables.Disposable;
import modules.BaseModuleChildActivity;

/**
 * Basic activity for viewing recordings.
 */
public class RecordingsSeeAllActivity extends BaseModuleChildActivity {

    /**
     * When true, onResume rebuilds the data source from the intent and reloads the list.
     */
    public boolean needsRefresh = false;
    public Disposable subscription3;

    @Override
    public final String getScreenName() {
        // A missing intent or an unlisted id keeps the class's simple name,
        // "RecordingsSeeAllActivity".
        String name = this.getClass().getSimpleName();
        Intent intent = getIntent();
        if(intent != null) {
            String dataSourceId = intent.getStringExtra("data_source_id");
            if ("recorded_series".equals(dataSourceId))
                name = "Recorded Series";
            else if ("recorded_movies".equals(dataSourceId))
                name = "Recorded Movies";
            else if ("scheduled_series".equals(dataSourceId))
                name = "Scheduled Series";
            else if ("scheduled_individual".equals(dataSourceId))
                name = "Scheduled Episodes";
            else if ("scheduled_movies".equals(dataSourceId))
                name = "Scheduled Movies";
        }
        return name;
    }

    @Override
    public final RequestHolder createDataSource(String id) {
        return ManageRecordingsModel.Companion.create(id);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any earlier subscription is disposed first, so only one recording-updates subscription
        // stays active.
        if (subscription3 != null)
            subscription3.dispose();

        // Listen for recording updates
        subscription3 = RecordingManager.recordingUpdates().subscribe(new MultiCallback(this, 7));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.needsRefresh) {
            Intent intent = getIntent();
            if (intent != null) {
                this.dataSource = ManageRecordingsModel.Companion.create(intent.getStringExtra("data_source_id"));
            }

            // Items are cleared and the adapter notified before loadData, so old rows do not stay
            // on screen while new data loads.
            this.items.clear();
            this.adapter.notifyDataSetChanged();
            loadData();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        RecordingManager.INSTANCE.getClass();
        // The loader is resumed only while an episode sync is pending, matching the pause in
        // onStop under the same condition.
        if (RecordingManager.episodeSyncPending) {
            RecordingManager.programLoader.resume();
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        RecordingManager.INSTANCE.getClass();
        if (RecordingManager.episodeSyncPending) {
            RecordingManager.programLoader.pause();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (subscription3 != null) {
            // Set to null after disposing, so a later check sees that no subscription is held.
            subscription3.dispose();
            subscription3 = null;
        }
        // Clears the shared current content when this screen is destroyed.
        EventHub.getInstance().currentContent.updateContentData(null);

    }
}
