package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

import hu.akarnokd.rxjava3.interop.RxJavaInterop;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * Source of a series' episodes for {@link SeasonsModel}; kind 0 (the only one used) loads the
 * series' recordings anew and then emits the episodes of every season, one by one.
 */
public final class SeasonsModelCallable implements Supplier<ObservableSource<ContentData>> {
    public final SeasonsModel model;
    public final int kind;

    public SeasonsModelCallable(SeasonsModel model, int kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public final ObservableSource<ContentData> get() {
        final SeasonsModel seasonsModel = model;
        return RxJavaInterop.toV3Completable(seasonsModel.load()).andThen(Observable.defer(() -> {
            List<ContentData> episodes = new ArrayList<>();
            for (List<ContentData> season : seasonsModel.episodesBySeason.values()) {
                episodes.addAll(season);
            }
            return Observable.fromIterable(episodes);
        }));
    }
}
