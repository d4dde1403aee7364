/*
 * Bundles many small callbacks into one class, and the final kind picks the branch in whichever
 * interface method is called. As an RxJava Consumer it logs an error or shows an error dialog. As
 * a Function it turns responses into streams, lists or ContentData. As an rx Action1 it logs or
 * drops an error, and as an EventDispatcher observer it forwards to a ControlsListener. Kind
 * numbers mean different things in the four methods: kind 1 shows a dialog in accept but maps a
 * search hit in apply. No state is held besides kind.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.menu.MenuModel;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.Optional;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.Vids;
import com.symerex.client.util.StringUtils;

import rx.functions.Action1;
import app.callbacks.ControlsListener;
import app.dialog.ErrorAlertDialog;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable;
import events.EventDispatcher;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class CallbackHandler implements Function, Consumer, Action1, EventDispatcher.ObserverBase {
    /**
     * Set once by the constructor and read by every switch. Values with no matching case reach
     * each method's default branch.
     */
    public final int kind;

    public CallbackHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            // The default label comes first in the source, but it still only takes kinds other
            // than 0 to 4. It needs a non-null throwable, since getMessage is called directly.
            default:
                Throwable th = (Throwable) obj;
                EventHub.getInstance().error("BackgroundPlaybackFragment",
                        "Error while handling User's in-home status change during playback! " + th.getMessage());
                return;
            case 0:
                Throwable th2 = (Throwable) obj;
                // Only this branch accepts a null throwable; it logs an empty message through the
                // %s placeholder.
                EventHub.getInstance().error("t2", "Error encountered while fetching sharedRef data: %s",
                        th2 != null ? th2.getMessage() : "");
                return;
            case 1:
                Throwable th3 = (Throwable) obj;
                new ErrorAlertDialog.ErrorAlertBuilder(th3).showWithoutActivity();
                return;
            case 2:
                Throwable th4 = (Throwable) obj;
                EventHub.getInstance().debug("i",
                        "Failed to fetch dynamic media class templates:" + Arrays.toString(th4.getStackTrace()));
                return;
            case 3:
                Throwable th5 = (Throwable) obj;
                EventHub.getInstance().debug("MediaSession", "Error while fetch Program " + th5);
                return;
            case 4:
                // Kind 4 ignores its argument and only logs.
                EventHub.getInstance().debug("y", "Loading latest available episode.");
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        // Checked exceptions thrown by the mappers are passed on unchanged.
        try {
            switch (this.kind) {
                case 0:
                    AggregatorTileListResponse.Tiles response2 = (AggregatorTileListResponse.Tiles) obj;
                    // A null response or an empty tile_items list becomes a DATA_ERROR with an
                    // empty message, so a downstream flatMap fails instead of completing empty.
                    // Kind 9 below iterates tile_items with no such check.
                    return response2 != null && !StringUtils.isEmpty(response2.tile_items)
                            ? Observable.fromIterable(response2.tile_items)
                            : Observable.error(new SimpleException(ErrorType.DATA_ERROR, ""));
                case 1:
                    SearchHitDetails response = (SearchHitDetails) obj;
                    // Expects the hit to carry a result with a program, which is handed to
                    // ContentDataFactory.
                    return ContentDataFactory.fromProgram(response.result.program);
                case 3:
                    ContentData response3 = (ContentData) obj;
                    // The incoming ContentData is retagged in place and the same object is
                    // returned, so every other holder of it sees the new sourceType.
                    response3.sourceType = ContentDataSource.Type.PROFILE_RECOMMENDATION;
                    return response3;
                case 4:
                    ProgramResponse response4 = (ProgramResponse) obj;
                    return Observable.fromIterable(response4.programs);
                case 5:
                    // The input is ignored. An empty observable with its elements ignored gives a
                    // Completable that completes at once.
                    return new io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable<>(
                            io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE);
                case 6:
                    SeriesResponse response5 = (SeriesResponse) obj;
                    ArrayList arrayList = new ArrayList<>();
                    // A null response or empty inventories gives an empty list, not an error.
                    // Otherwise each series becomes one ContentData, in order.
                    if (response5 != null && StringUtils.isNotEmpty(response5.inventories)) {
                        for (SeriesData series : response5.inventories) {
                            arrayList.add(ContentDataFactory.fromSeries(series));
                        }
                    }
                    return arrayList;
                case 7:
                    SearchResponse response6 = (SearchResponse) obj;
                    // This kind and the next both return a fresh mutable empty list when the field
                    // fails isNotEmpty.
                    return StringUtils.isNotEmpty(response6.navigators) ? response6.navigators : new ArrayList<>();
                case 8:
                    SearchResponse searchResponse = (SearchResponse) obj;
                    return StringUtils.isNotEmpty(searchResponse.hits) ? searchResponse.hits : new ArrayList<>();
                case 9:
                    return Observable.fromIterable(((AggregatorTileListResponse.Tiles) obj).tile_items);
                case 10:
                    Boolean response7 = (Boolean) obj;
                    Completable completable;
                    // A null Boolean throws here when it is unboxed. True completes at once. False
                    // first refreshes series recordings, and CompletableOnErrorComplete with
                    // alwaysTrue turns any refresh failure into completion. Either way the
                    // original Boolean is emitted only after that completable ends, so false is
                    // emitted after the refresh attempt.
                    if (response7) {
                        completable = io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
                    } else {
                        Completable refresh = RecordingManager.INSTANCE.fetchSeriesRecordings(null, false);
                        completable = new io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(refresh, io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue());
                    }
                    Single initialSingle = Single.just(response7);
                    return new SingleDelayWithCompletable<>(initialSingle, completable);
                case 11:
                    return ContentDataFactory.fromProgram((ProgramData) obj);
                case 12:
                    Optional optional = (Optional) obj;
                    // null also fails instanceof, so anything but Optional.Some throws a
                    // MEDIA_ERROR, which the catch below rethrows unchanged.
                    if (!(optional instanceof Optional.Some)) {
                        throw new SimpleException(ErrorType.MEDIA_ERROR, "Failed to get program details");
                    }
                    return (ContentData) ((Optional.Some) optional).value;
                case 13:
                    Vids response22 = (Vids) obj;
                    // Unlike kinds 7 and 8, the empty fallback here is Collections.emptyList,
                    // which cannot be added to.
                    return StringUtils.isNotEmpty(response22.vid_list) ? response22.vid_list : Collections.emptyList();
                case 14:
                    SearchDetailsResponse response8 = (SearchDetailsResponse) obj;
                    return Observable.fromIterable(response8.hits);
                case 15:
                    ContentData contentData3 = (ContentData) obj;
                    // A shared_ref item with no children is replaced by the stream from a new
                    // SHARED_REF_DETAILS source loaded with its contentId. Everything else passes
                    // through as a one-item stream. Calling equals on the literal sends a null
                    // refType down the pass-through path.
                    return "shared_ref".equals(contentData3.refType) && StringUtils.isEmpty(contentData3.getChildren())
                            ? ContentDataSourceFactory.createSource2(ContentDataSource.Type.SHARED_REF_DETAILS)
                                    .load(new ContentRequest(contentData3.contentId))
                            : Observable.just(contentData3);
                default:
                    // Every other kind, including 2, which has no case here, treats the input as a
                    // Throwable and passes it to MobiErrorException.handleObservableError.
                    return MobiErrorException.handleObservableError((Throwable) obj);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void call(Object obj) {
        // Kinds 4 and 5 and any unmatched kind drop the value without logging, and kind 2 logs
        // without reading it.
        switch (this.kind) {
            case 0:
                Throwable th = (Throwable) obj;
                EventHub.getInstance().error("epg", "Error during fetching channels: " + th.toString());
                return;
            case 1:
                Throwable th2 = (Throwable) obj;
                EventHub.getInstance().error("PlaybackResolutionPresenter", "Failed to delete recording: " + th2);
                return;
            case 2:
                EventHub.getInstance().error("MediaPlaybackController", "failed to turn on autoresume.");
                return;
            case 3:
                // Kind 3 leaves the handling of the error entirely to MenuModel.handleError.
                MenuModel.handleError((Throwable) obj);
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                Throwable th6 = (Throwable) obj;
                EventHub.getInstance().warn("BackgroundPlaybackFragment", "Next Episode Post Roll, Got error! " + th6.getMessage());
                return;
            default:
                return;
        }
    }

    @Override
    public final void invoke(Object obj) {
        // Kind 0 fires onPrimaryEvent and every other kind fires onSecondaryEvent. In both cases
        // the argument must be a ControlsListener.
        switch (this.kind) {
            case 0:
                ((ControlsListener) obj).onPrimaryEvent();
                return;
            default:
                ((ControlsListener) obj).onSecondaryEvent();
                return;
        }
    }

    public CallbackHandler(ControlsListener.Event event, int i, int kind) {
        this.kind = kind;
    }

    /**
     * The type parameter is inferred as an unchecked exception at the call site, so any Throwable
     * can leave apply without a throws clause. The erased cast keeps the original object. The
     * method never returns; its RuntimeException return type only lets the caller write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
