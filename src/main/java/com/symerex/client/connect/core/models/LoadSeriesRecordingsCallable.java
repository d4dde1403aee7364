/*
 * Builds the load task for a SeasonsModel's recordings. It clears the model's seasons and
 * episodesBySeason, asks RecordingUtils for the recordings available for the series, and returns
 * an already completed task when there are none. Otherwise it merges two deferred RxJava 3
 * completables, fed by RecordingSupplier and ContentTaskSupplier with the same recordings list,
 * and converts them to RxJava 1. FeatureTask(model, 2) runs once both complete.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentTaskSupplier;
import com.symerex.client.connect.core.lifecycle.FeatureTask;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LoadSeriesRecordingsCallable implements rx.functions.Func0 {
    public final SeasonsModel seriesModel;

    public LoadSeriesRecordingsCallable(SeasonsModel seriesModel) {
        this.seriesModel = seriesModel;
    }

    @Override
    public final Object call() {
        SeasonsModel model = seriesModel;
        model.getClass();
        EventHub.getInstance().debug("p", "Loading Recordings for Series...");
        // Clearing first means a repeated load starts from empty collections, and with no
        // recordings the model stays empty.
        model.seasons = new ArrayList<>();
        model.episodesBySeason = new HashMap<>();

        model.recordingUtils.getClass();
        List recordings = RecordingUtils.getAvailableRecordingsForSeries(
                model.seriesId);
        rx.Completable completable;
        if (StringUtils.hasNoItems(recordings)) {
            EventHub.getInstance().debug("p", "No Recordings for Series.");
            completable = rx.Completable.complete();
        } else {
            EventHub.getInstance().debug("p", "Recordings found: " + recordings.size());
            // CompletableDefer calls each supplier only when the merged task is subscribed, not
            // when this method returns.
            rx.Completable completables[] = new rx.Completable[]{
                    hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Completable(new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer(
                            (io.reactivex.rxjava3.functions.Supplier) new RecordingSupplier(0, model, recordings))),
                    hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Completable(
                            new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer(
                                    new ContentTaskSupplier(2, model, recordings)))
            };
            // FeatureTask is skipped if either part fails.
            completable = rx.Completable.merge(completables)
                    .doOnCompleted(new FeatureTask(model, 2));
        }
        return completable;
    }

}
