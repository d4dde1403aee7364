/*
 * Turns a SessionRequest into an RxJava 1 Observable of PlaybackSessionModel. The pipeline is
 * chosen by requested media type, built with RxJava 3 operators, and converted with a BUFFER
 * backpressure strategy. VOD and RECORDING resolve the media id through ContentRefResolver and
 * hand the content to follow-up mappers. LIVE either starts from a single program or zips channel
 * content with the current program list, then optionally attaches a recording, adding timing
 * splits throughout.
 */
package playback3;

import android.util.TimingLogger;

import androidx.appcompat.widget.j_2;
import androidx.media3.exoplayer.m0_2;

import app.callback.CallbackDispatcher2;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CallbackDispatcher;
import com.symerex.client.connect.core.MultiCallback;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.datasources.ResponseMapper;
import com.symerex.client.connect.core.epg.EpgFunction;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.ContentRefResolver;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.ObservableInternalHelper;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;

import rx.Observable;
import io.reactivex.rxjava3.core.Flowable;

/**
 * Contains helpers to fetch data required to populate a valid {@link PlaybackSessionModel}
 * purely from a media id.
 */
public final class PlaybackSessionModelFetcher {

    /**
     * Read by ContentSessionCombiner and SessionModelMapper to copy the requested media type onto
     * the models they build.
     */
    public final SessionRequest repository;

    public PlaybackSessionModelFetcher(SessionRequest repository) {
        this.repository = repository;
    }
    
    public static final class SessionRequest {
        /**
         * Id of the requested media.
         */
        public final String mediaId;

        /**
         * Media type for playback.
         */
        public final MediaConstants.MEDIA_TYPE requestedMediaType;

        /**
         * Set for requests that start from a recording.
         */
        public boolean recordingRequested = false;

        /**
         * When set, the live flow also loads the recording data into the model.
         */
        public boolean withLogging = true;

        /**
         * Request for the given media type and media id
         *
         * @param channelId A valid media id string
         */
        public SessionRequest(MediaConstants.MEDIA_TYPE requestedMediaType, String channelId) {
            this.mediaId = channelId;
            this.requestedMediaType = requestedMediaType;
        }

        /**
         * Signifies a RECORDING playback request
         *
         * @param recordingId a valid recording id
         */
        public SessionRequest(String recordingId) {
            this(MediaConstants.MEDIA_TYPE.RECORDING, recordingId);
            // recordingRequested is read only in the LIVE branch of fetchSessionModel. A request
            // built here has RECORDING type and takes the RECORDING branch, so the program-based
            // LIVE path runs only when the flag is set directly on a LIVE request.
            this.recordingRequested = true;
        }
    }

    /**
     * Maps the series content resolved for the given id together with the model.
     */
    public static SingleMap fetchSeriesModel(
            String seriesId,
            PlaybackSessionModel model) {
        // Resolves the id as "series" content and maps it with a MultiCallback holding the model
        // and 4.
        return new SingleMap<>(ContentRefResolver.resolveContent(null, seriesId, "series"),
                new MultiCallback(model, 4));
    }

    public final Observable<PlaybackSessionModel> fetchSessionModel() {
        SessionRequest session = this.repository;
        boolean isEmpty = StringUtils.isEmpty(session.mediaId);
        ErrorType errorType = ErrorType.DATA_ERROR;
        // Applies to every media type: the DATA_ERROR SimpleException is emitted to the
        // subscriber, not thrown from this method.
        if (isEmpty) {
            return rx.Observable.error(new SimpleException(errorType));
        }

        MediaConstants.MEDIA_TYPE mediaType = session.requestedMediaType;
        switch (mediaType) {
            case VOD:
                // Content resolved as "vod" becomes a session model through SessionModelMapper
                // kind 0, which CallbackDispatcher kind 5 then flat-maps. The Single is turned
                // into an Observable so it can be converted to RxJava 1.
                SingleMap fetch = new SingleMap<>(
                        ContentRefResolver.resolveContent(null, session.mediaId, "vod"),
                        new SessionModelMapper(this, 0));
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(new SingleFlatMap(fetch, new CallbackDispatcher(this, 5)).toObservable(), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER);
            case RECORDING:
                // The recording content is flat-mapped by DispatchAdapter, so this branch builds
                // no model itself.
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(ContentRefResolver.resolveContent(null, session.mediaId, "recording").toObservable()
                        .flatMap((io.reactivex.rxjava3.functions.Function) new com.symerex.client.connect.core.datasources.DispatchAdapter(this, 5)), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER);
            case LIVE:
                // One logger is shared by every stage of the LIVE pipeline, so all splits
                // accumulate into a single timing record.
                final TimingLogger timingLogger = new TimingLogger("LiveSessionModelFetch", "get live playback session model");

                // Maps the input Observable<ContentData> to the new output type represented by
                // the Observable<PlaybackSessionModel> returned by this method
                io.reactivex.rxjava3.core.Observable programFetch;
                if (session.recordingRequested) {
                    io.reactivex.rxjava3.core.Observable recordingSource;
                    if (StringUtils.isEmpty(session.mediaId)) {
                        recordingSource = io.reactivex.rxjava3.core.Observable.error(new SimpleException(errorType));
                    } else {
                        // Here the media id is treated as a program id, and ContentMapper kind 5
                        // maps the loaded program to content.
                        recordingSource = new SingleMap<>(
                                AppManager.mainController.getEpgRepository().loadProgram(session.mediaId),
                                new ContentMapper(5)).toObservable();
                    }

                    ContentSessionCombiner combiner = new ContentSessionCombiner(this);
                    CallbackDispatcher2 errorHandler = new CallbackDispatcher2(this, 8);
                    // For each program content, CallbackDispatcher2 kind 8 yields a second stream.
                    // ContentSessionCombiner pairs every inner item with the outer one: the
                    // program content becomes live content and the inner item becomes primary
                    // content.
                    io.reactivex.rxjava3.core.Observable combined = recordingSource.flatMap(ObservableInternalHelper.flatMapWithCombiner((io.reactivex.rxjava3.functions.Function) errorHandler, combiner), false,
                            Flowable.bufferSize(), Flowable.bufferSize());
                    // m0_2, built with the logger and 3, runs on each emitted item; error,
                    // completion and termination get no-op handlers.
                    programFetch = new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach<>(
                            combined, new m0_2(timingLogger, 3), Functions.emptyConsumer(), Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
                } else {
                    io.reactivex.rxjava3.core.Observable channelFetch = ContentRefResolver.resolveContent(null, session.mediaId, "channel")
                            .toObservable();
                    io.reactivex.rxjava3.core.Observable programFetchSource;
                    long currentTimeMillis = TimeUtils.now();
                    String channelId = session.mediaId;
                    if (channelId == null) {
                        programFetchSource = io.reactivex.rxjava3.core.Observable.error(new SimpleException(errorType));
                    } else {
                        EventHub.getInstance().debug("GreenDaoLookup", "PlaylistProvider get program data for channel id {}", channelId);
                        programFetchSource = new SingleMap<>(
                                AppManager.mainController.getEpgRepository().loadPrograms(currentTimeMillis, channelId, false),
                                new ResponseMapper(6)).toObservable();
                    }
                    // zip pairs the n-th channel item with the n-th program-list item and ends
                    // when either source ends. EpgFunction kind 1, given this fetcher and the
                    // logger, combines each pair.
                    programFetch = io.reactivex.rxjava3.core.Observable.zip(channelFetch, programFetchSource, new EpgFunction(1, this, timingLogger));
                }

                if (session.withLogging) {
                    // Load the recording into the session model
                    MultiCallback logRunnable = new MultiCallback(timingLogger, 3);
                    RecordingSessionSetter recordingFetcher = new RecordingSessionSetter(timingLogger);
                    // Each model from the previous stage is flat-mapped through MultiCallback kind
                    // 3 to an Optional recording. RecordingSessionSetter then stores that
                    // recording on the same model, or passes the model through unchanged when the
                    // Optional is empty.
                    programFetch = programFetch.flatMap(ObservableInternalHelper.flatMapWithCombiner((io.reactivex.rxjava3.functions.Function) logRunnable, recordingFetcher), false,
                            Flowable.bufferSize(), Flowable.bufferSize());
                }
                // The per-item timing hook wraps the whole LIVE pipeline, so on the
                // recording-requested path it runs at both the inner and the outer stage.
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(new io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach<>(
                        programFetch, new m0_2(timingLogger, 3), Functions.emptyConsumer(), Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER);
            default:
                // Any media type without a case above is reported as an IllegalArgumentException
                // naming the type.
                return rx.Observable.error(new IllegalArgumentException("Unknown media type " + mediaType));
        }
    }
}
