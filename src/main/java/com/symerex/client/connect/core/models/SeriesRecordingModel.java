/*
 * Models a recorded series for display and playback and fills its fields from several independent
 * loads. With no reference type, load merges five jobs at once: series details when none are held,
 * the episodes, the program schedule, an episode fetch and the recording chain. Most of these
 * absorb their own errors, so one failure does not stop the rest. With a reference type, series
 * details are fetched first and a further task runs only after they arrive. Results reach the
 * model through consumers that write shared fields such as channelsAvailable and latestEpisode, so
 * readers see them fill in over time.
 */
package com.symerex.client.connect.core.models;

import androidx.media3.exoplayer.c0_2;
import androidx.media3.exoplayer.i0_2;
import androidx.media3.exoplayer.m0_2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.DispatchRunnable;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ActionHandler;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.datasources.DispatchAdapter;
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;
import app.deferred.RecordingLoaderSupplier;

import io.reactivex.rxjava3.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeOnErrorNext;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeSwitchIfEmpty;
import io.reactivex.rxjava3.internal.operators.observable.ObservableConcatMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSingleMaybe;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;

import app.callback.PlaybackSource;
import app.deferred.SeriesLoaderSupplier;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import app.recents.RecentsRepository;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

public final class SeriesRecordingModel extends SeriesInfoModel implements PlaybackSource {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Source of the series' program schedule that loadSchedule reads.
     */
    public final SeriesOptionsRepository seriesOptions = new SeriesOptionsRepository(AppManager.appDependencies);
    public final String seriesTitle;
    public final RecentsRepository config = ((ConnectComponentImpl) AppManager.appDependencies).getProfileRepository();
    public ContentData lastEpisode;
    public ContentData currentEpisode;
    public ContentData latestEpisode;
    /**
     * Set by loadSchedule: true only when the schedule returned at least one program.
     */
    public boolean channelsAvailable = false;
    /** When set, the latest episode fetch stands in for channel validation while loading. */
    public boolean episodesEnabled;

    public SeriesRecordingModel(final ContentData content, final String seriesTitle) {
        // The region passed up is the profile manager's sorted user region, read once at
        // construction.
        super(content, ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().getSortedUserRegion());
        this.seriesTitle = seriesTitle;
    }

    public SeriesRecordingModel(final String id, final String seriesTitle) {
        super(id, ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().getSortedUserRegion());
        this.seriesTitle = seriesTitle;
    }

    public SeriesRecordingModel(final String id, final String seriesTitle, final String ownerId, final boolean filtered, final String configRegionId, final String channelCallSign, final List<String> channelIds) {
        // Unlike the other constructors, this one takes the region and channel filter from its
        // caller instead of from the app's profile manager.
        super(id, ownerId, filtered, configRegionId, channelCallSign, channelIds);
        this.seriesTitle = seriesTitle;
    }

    // Always throws; this constructor is not meant to be used.
    public SeriesRecordingModel() {
        super(Objects.requireNonNull((String) null), (String) null);
        this.seriesTitle = null;
    }

    // Without a reference id all series parts are loaded together; otherwise the series is fetched by its reference.
    @Override
    public final rx.Completable load() {
        String refType = this.refType;
        if (StringUtils.isEmpty(refType)) {
            // Completable.mergeArray subscribes to all five at once and completes when every one
            // has. loadSeries is the only source here without onErrorComplete, so its failure ends
            // the merged load with an error.
            CompletableSource[] sources = new CompletableSource[5];
            sources[0] = this.loadSeries();
            SingleFlatMap episodes = this.fetchEpisodesForSeries(true);
            ActionHandler handler = new ActionHandler(2);
            io.reactivex.rxjava3.internal.operators.single.SingleDoOnSubscribe mapped = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSubscribe<>(episodes,
                    handler);
            m0_2 callback = new m0_2(this, 6);
            SingleSubscribeOn subscribed = new SingleSubscribeOn<>(new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(mapped, callback), Schedulers.io());
            io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle completion = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(subscribed);
            // doOnComplete sits after onErrorComplete, so DispatchRunnable runs whether the
            // episode fetch succeeded or failed.
            sources[1] = new io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(completion, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue())
                    .doOnComplete(new DispatchRunnable(this, 3));
            sources[2] = this.loadSchedule();
            sources[3] = this.validateChannels();
            sources[4] = this.buildRecordingChain();
            // The RxJava 3 merge is bridged to the v1 Completable that load returns.
            return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Completable(Completable.mergeArray(sources));
        }
        // Reference path: series details come from the v2 lookup by refType, subscribed on the io
        // scheduler.
        SingleSubscribeOn subscribed = new SingleSubscribeOn<>(SeriesInfoModel.fetchSeriesDetailsV2(refType, null), Schedulers.io());
        // Index 0 hands the fetched details to updateContent.
        LatestEpisodeConsumer consumer = new LatestEpisodeConsumer(this, 0);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess withSuccess = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(subscribed,
                consumer);
        c0_2 errorHandler = new c0_2(2);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnError withError = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(withSuccess,
                errorHandler);
        // There is no onErrorComplete here, so a failed lookup fails load and the deferred task
        // below never runs.
        Completable task = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(withError);
        ModelTaskSupplier action = new ModelTaskSupplier(this, 0);
        // CompletableDefer builds ModelTaskSupplier's work only after the details succeed, so that
        // work sees the model as updated by the consumer.
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Completable(task.andThen(new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer((io.reactivex.rxjava3.functions.Supplier) action)));
    }

    /**
     * Finds one recording for the series and completes, ignoring any error. The
     * RecordingLoaderSupplier source is tried first, and the SeriesLoaderSupplier source is
     * subscribed only if the first completes empty; firstElement takes the first item either one
     * gives. An error switches to ContentMapper's fallback, and an empty result switches to the
     * SeriesRecordingSupplier source. DispatchAdapter receives the item found, and the whole chain
     * runs on the io scheduler.
     */
    public final CompletableSubscribeOn buildRecordingChain() {
        RecordingLoaderSupplier supplier = new RecordingLoaderSupplier(this, 3);
        io.reactivex.rxjava3.internal.operators.observable.ObservableDefer supplied = new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer<>((io.reactivex.rxjava3.functions.Supplier) supplier);
        SeriesLoaderSupplier callable = new SeriesLoaderSupplier(this, 2);
        Observable concatenated = Observable.concat(supplied, new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer<>((io.reactivex.rxjava3.functions.Supplier) callable));
        io.reactivex.rxjava3.core.Maybe element = concatenated.firstElement();
        ContentMapper mapper = new ContentMapper(9);
        MaybeOnErrorNext next = new MaybeOnErrorNext(element, mapper);
        // The series id fills both arguments of SeriesRecordingSupplier.
        SeriesRecordingSupplier recordingSupplier = new SeriesRecordingSupplier(this.seriesId, this.seriesId);
        io.reactivex.rxjava3.internal.operators.observable.ObservableDefer recordings = new io.reactivex.rxjava3.internal.operators.observable.ObservableDefer(recordingSupplier);
        // ObservableSingleMaybe yields the only item, nothing when the source is empty, and an
        // error when there is more than one item, which the final onErrorComplete absorbs.
        ObservableSingleMaybe fallback = new ObservableSingleMaybe<>(recordings);
        MaybeSwitchIfEmpty empty = new MaybeSwitchIfEmpty<>(next, fallback);
        DispatchAdapter adapter = new DispatchAdapter(this, 7);
        io.reactivex.rxjava3.core.Maybe withSuccess = empty.doOnSuccess(
                adapter);
        io.reactivex.rxjava3.internal.operators.maybe.MaybeIgnoreElementCompletable completion = new io.reactivex.rxjava3.internal.operators.maybe.MaybeIgnoreElementCompletable<>(withSuccess);
        return new CompletableSubscribeOn(new io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(completion, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()), Schedulers.io());
    }

    /**
     * Fetches the series' episodes for the profile on the io scheduler and stores the result as
     * latestEpisode through SeriesValidationConsumer index 1. Failures are absorbed, so the merged
     * load continues.
     */
    public final io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete validateChannels() {
        SingleSubscribeOn subscribed = new SingleSubscribeOn<>(SeriesInfoModel.fetchEpisodes(this.seriesId, this.profileId, true, false), Schedulers.io());
        i0_2 mapper = new i0_2(2);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnSubscribe mapped = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSubscribe<>(subscribed,
                mapper);
        SeriesValidationConsumer consumer = new SeriesValidationConsumer(this, 1);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess withSuccess = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(mapped,
                consumer);
        c0_2 errorHandler = new c0_2(5);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnError withError = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(withSuccess,
                errorHandler);
        io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle completion = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(withError);
        return new io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(completion, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue());
    }

    /**
     * Fetches the series by id only while no content is held; with content present it returns an
     * empty Completable that completes at once. The result goes through LatestEpisodeConsumer
     * index 0, and errors are not absorbed.
     */
    public final Completable loadSeries() {
        if (this.content == null) {
            SingleSubscribeOn load = new SingleSubscribeOn<>(SeriesInfoModel.fetchSeriesById(this.seriesId), Schedulers.io());
            LatestEpisodeConsumer consumer = new LatestEpisodeConsumer(this, 0);
            io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess withSuccess = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(load,
                    consumer);
            return new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(withSuccess);
        }
        return io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
    }

    /**
     * Collects every schedule program into one list (the alwaysTrue filter keeps all of them, and
     * 16 is the initial capacity) and passes it to SeriesValidationConsumer index 0. Zero programs
     * set channelsAvailable to false, and one or more set it to true. Errors are absorbed.
     */
    public final io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete loadSchedule() {
        ObservableSubscribeOn subscribed = new ObservableSubscribeOn<>(this.seriesOptions.loadSeriesPrograms(this.seriesId, true), Schedulers.io());
        io.reactivex.rxjava3.functions.Predicate<Object> filter = io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue();
        io.reactivex.rxjava3.internal.operators.observable.ObservableToListSingle programs = new io.reactivex.rxjava3.internal.operators.observable.ObservableToListSingle<>(new io.reactivex.rxjava3.internal.operators.observable.ObservableFilter<>(subscribed,
                filter), 16);
        SeriesValidationConsumer consumer = new SeriesValidationConsumer(this, 0);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess withSuccess = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess<>(programs,
                consumer);
        c0_2 errorHandler = new c0_2(4);
        io.reactivex.rxjava3.internal.operators.single.SingleDoOnError withError = new io.reactivex.rxjava3.internal.operators.single.SingleDoOnError<>(withSuccess,
                errorHandler);
        io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle completion = new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(withError);
        return new io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(completion, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue());
    }

    @Override
    public boolean equals(final Object o) {
        boolean equals = true;
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            SeriesRecordingModel series = (SeriesRecordingModel)o;
            // Only content, lastEpisode and latestEpisode take part; currentEpisode, seriesTitle
            // and the loading flags do not.
            if (!Objects.equals(this.content, series.content)) {
                equals = false;
            } else if (!Objects.equals(this.lastEpisode, series.lastEpisode)) {
                equals = false;
            } else if (!Objects.equals(this.latestEpisode, series.latestEpisode)) {
                equals = false;
            }

            return equals;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal models hash alike.
        return Objects.hash(new Object[]{this.content, this.lastEpisode, this.latestEpisode});
    }

    @Override
    public boolean isLive() {
        // Reports the filtered flag as liveness.
        return this.filtered;
    }

    @Override
    public boolean isPlaying() {
        // Always false; the model offers its content as the current item and no next item.
        return false;
    }

    @Override
    public ContentData getCurrent() {
        return this.content;
    }

    @Override
    public ContentData getNext() {
        return null;
    }
}
