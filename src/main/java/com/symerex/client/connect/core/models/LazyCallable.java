/*
 * Builds a stream on demand for use with defer, so no work starts until subscription. Kind 0 emits
 * the shared ref items of a postroll model's content from
 * PlaybackEligibility.inHomeWithRecordings. Any other kind loads content related to the movie of a
 * MovieDetailsState and converts the RxJava 3 result to an RxJava 1 Single.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.PlaybackEligibility;

import ui.actions.MovieDetailsState;

public final class LazyCallable implements rx.functions.Func0 {
    public final Object source;
    public final int kind;

    public LazyCallable(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                ContentData contentData = ((PostrollContentModel) source).content;
                return rx.Observable.from(PlaybackEligibility.inHomeWithRecordings.getSharedRefItems(contentData, false));
            default:
                MovieInfoModel movieInfoModel = ((MovieDetailsState) source).movieInfo;
                // getClass() throws NullPointerException when movieInfo is null, before a loader
                // is created.
                movieInfoModel.getClass();
                RelatedContentLoader relatedContentLoader = new RelatedContentLoader();
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(
                        relatedContentLoader.loadRelated(movieInfoModel.getMovie2()));
        }

    }

}
