/*
 * Loads the postroll options for a content item. fetchDetails first runs buildPostrollCompletable,
 * which resolves the shared ref only when recordings are enabled and the series is recorded, and
 * which swallows its own errors. It then defers the shared ref lookup to LazyCallable kind 0. The
 * emitted items are deduplicated by contentId, mapped, filtered, sorted as a list, expanded to
 * TypedContent, unwrapped back to ContentData and handed one by one to CallbackDispatcher2.
 * FeatureTask(this, 1) runs when the stream completes.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.datasources.ResultMapper;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.lifecycle.FeatureTask;
import com.symerex.client.connect.core.media.postroll.PostrollResultMapper;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ContentRefResolver;

import app.callbacks2.CallbackHub;
import app.callback.CallbackDispatcher2;
import app.playback.RecordingMapper;
import app.playback.ResolverMapper;

import rx.functions.Actions;
public final class PostrollContentModel extends InfoModelBase {

    public final ContentData content;

    /** The options the user is subscribed to, and those offered without a subscription. */
    public final java.util.ArrayList<ContentData> items = new java.util.ArrayList<>();
    public final java.util.ArrayList<ContentData> listeners = new java.util.ArrayList<>();

    public PostrollContentModel(ContentData content) {
        this.content = content;
    }

    /**
     * @return task resolving the shared ref when recordings are enabled and the series is recorded,
     * otherwise a completed task.
     */
    public static rx.Completable buildPostrollCompletable(
            final String recordingId, final String seriesId) {
        if (FeatureFlags.INSTANCE.getEnableRecordings()) {
            boolean recordings = RecordingUtils.INSTANCE.isSeriesRecordedOnChannel(
                    seriesId, null);
            if (recordings) {
                // toSingle makes the lookup fail unless exactly one shared ref arrives. That
                // failure, like any other, is turned into completion by onErrorComplete below.
                rx.Single getFirstRecording = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(
                        ContentRefResolver.fetchSharedRef(recordingId), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER).toSingle();
                return getFirstRecording.map(
                        new ResolverMapper(2))
                        .flatMapCompletable(new ResultMapper(1)).onErrorComplete();
            }
        }
        return rx.Completable.complete();
    }

    @Override
    public rx.Observable<ContentData> fetchDetails() {
        // The content's shared ref id goes in as recordingId and its groupKey as seriesId.
        rx.Completable completablePostrollItem = buildPostrollCompletable(
                content.getSharedRefId(), content.groupKey);
        rx.Observable getDmaData
                = completablePostrollItem.andThen(
                rx.Observable.defer(new LazyCallable(this, 0)));

        PostrollResultMapper nodeContent = new PostrollResultMapper(1);
        CallbackHub episodeOrder = new CallbackHub(12);
        // distinct keeps the first item for each contentId and drops later items with the same id.
        rx.Observable nodeContentSuccessful = getDmaData.distinct(nodeContent)
                .map(new RecordingMapper(1))
                .filter(new ResolverMapper(1))
                .toSortedList(episodeOrder)
                .flatMap(
                        new ContentDataMapper(4))
                .map(new SearchResultMapper(1))
                .doOnNext(new CallbackDispatcher2(this, 1));
        FeatureTask sendDetailsCallback = new FeatureTask(this, 1);
        // ActionSubscriber's third action runs only on completion, so FeatureTask is not called
        // when the stream errors. The two empty actions ignore items and errors.
        rx.internal.util.ActionSubscriber modelSubscriber
               = new rx.internal.util.ActionSubscriber<>(Actions.empty(),
                Actions.empty(), sendDetailsCallback);
        return nodeContentSuccessful.doOnEach(modelSubscriber);
    }

    /**
     * Pairs a content item with an int type; SearchResultMapper kind 1 unwraps it back to the
     * content.
     */
    public static final class TypedContent {
        public final ContentData content;
        public final int type;

        public TypedContent(int type, ContentData content) {
            this.content = content;
            this.type = type;
        }
    }
}
