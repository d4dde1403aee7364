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
import rx.internal.operators.i1_2;
import rx.internal.operators.n0_2;

public final class PostrollContentModel extends InfoModelBase {

    public final ContentData content;

    public PostrollContentModel(ContentData content) {
        this.content = content;
    }

    /**
     * @return task resolving the shared ref when recordings are enabled and the series is recorded,
     * otherwise a completed task.
     */
    public static rx.Completable buildPostrollCompletable(
            final String recordingId, final String seriesId) {
        // Recordings must be enabled and the series recorded on some channel, with null as the
        // channel argument; otherwise the task completes at once.
        if (FeatureFlags.isRecordingsEnabled()) {
            boolean recordings = RecordingUtils.INSTANCE.isSeriesRecordedOnChannel(
                    seriesId, null);
            if (recordings) {
                rx.Single getFirstRecording = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(
                        ContentRefResolver.fetchSharedRef(recordingId), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER).u();
                return getFirstRecording.g(
                        new ResolverMapper(2))
                        .f(new ResultMapper(1)).n();
            }
        }
        return rx.Completable.c();
    }

    @Override
    public rx.Observable<ContentData> fetchDetails() {
        rx.Completable completablePostrollItem = buildPostrollCompletable(
                content.getSharedRefId(), content.groupKey);
        rx.Observable getDmaData
                = completablePostrollItem.a(
                rx.Observable.v(
                        new rx.internal.operators.j_2<>(new LazyCallable(this, 0))));

        PostrollResultMapper nodeContent = new PostrollResultMapper(1);
        CallbackHub episodeOrder = new CallbackHub(12);
        rx.Observable nodeContentSuccessful = getDmaData.j(
                new n0_2<>(nodeContent))
                .k(new RecordingMapper(1))
                .e(new ResolverMapper(1))
                .j(
                        new i1_2<>(episodeOrder))
                .f(
                        new ContentDataMapper(4))
                .k(new SearchResultMapper(1))
                .c(new CallbackDispatcher2(this, 1));
        FeatureTask sendDetailsCallback = new FeatureTask(this, 1);
        // Only the completion action is given, which fires sendDetailsCallback; next and error are
        // no-ops.
        rx.internal.util.a_2 modelSubscriber
               = new rx.internal.util.a_2<>(Actions.a,
                Actions.a, sendDetailsCallback);
        return rx.Observable.v(
                new rx.internal.operators.m_2<>(
                        nodeContentSuccessful, modelSubscriber));
    }

    public static final class TypedContent {
        public final ContentData content;
        public final int type;

        public TypedContent(int type, ContentData content) {
            this.content = content;
            this.type = type;
        }
    }
}
