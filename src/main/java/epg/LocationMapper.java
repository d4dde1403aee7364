/*
 * Holds one Func1 class for several mappings, picked by the kind given with the payload. Kind 0
 * refreshes the DMA manager during program batch loading, kind 1 wraps a polygon location check,
 * kind 2 checks blackout and content type before playback, kind 3 runs playback setup tasks for an
 * activity, and any other kind prepares playback of an EPG channel. The payload must have the type
 * its kind expects.
 */
package epg;

import android.app.Activity;
import android.location.Location;

import app.login.LogConstants;

import app.player2.PlaybackTimingState;

import app.playback.PlaybackContentResolver;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.location.PolygonCheckAction;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import com.symerex.client.connect.mobile.playback.MobileZaldaFen;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

import io.reactivex.rxjava3.internal.operators.completable.CompletableConcatArray;
import io.reactivex.rxjava3.internal.operators.completable.CompletableToSingle;

import java.util.List;

import rx.internal.util.ScalarSynchronousObservable;
import rx.Single;

import rx.Subscription;

import rx.functions.Func1;

public final class LocationMapper implements Func1 {
    public final int kind;
    public final Object payload;

    public LocationMapper(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override // rx.functions.Func1
    public final Object call(Object obj) {
        switch (this.kind) {
            case 0:
                ProgramBatchLoader.WindowFetcher windowFetcher = (ProgramBatchLoader.WindowFetcher) this.payload;
                List list = (List) obj;
                windowFetcher.getLoader().dmaManager.refresh();
                // The list passes through unchanged; the step exists to refresh the DMA manager
                // before the results are grouped into windows.
                return rx.Observable.just(list);
            case 1:
                LocationChecker locationChecker = (LocationChecker) this.payload;
                Location location = (Location) obj;
                int i = LocationChecker.defaultValue;
                locationChecker.getClass();
                // Builds a Single around a PolygonCheckAction for the checker and location.
                return Single.create(new PolygonCheckAction(locationChecker, location));
            case 2:
                ContentData contentData = (ContentData) this.payload;
                Boolean blackedOut = (Boolean) obj;
                int i2 = PlaybackContentResolver.DEFAULT_TYPE;
                if (blackedOut.booleanValue()) {
                    // A true blackout flag ends the chain with a PlaybackResolverException of code
                    // 6 for the content.
                    throw new PlaybackResolverException(6, contentData);
                }
                int ordinal = contentData.dataType.ordinal();
                // Content passes on only for data type ordinals 2, 3, 4 and 6; any other type
                // gives null.
                if (ordinal == 2 || ordinal == 3 || ordinal == 4 || ordinal == 6) {
                    return contentData;
                }
                return null;
            case 3:
                Activity activity = (Activity) this.payload;
                ContentData contentData2 = (ContentData) obj;
                Subscription subscription = MobileZaldaFen.subscription;
                // The task list comes from LogConstants.buildTasks with a timing state built from
                // the content.
                CompletableConcatArray completableConcatArray = new LogConstants().buildTasks(activity, new PlaybackTimingState(contentData2), true);
                // The completable is turned into a Single that emits the same content once all
                // tasks complete, then converted to an RxJava 1 Single.
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(new CompletableToSingle(completableConcatArray, null, contentData2));
            default:
                PlaybackHelper playbackHelper = (PlaybackHelper) this.payload;
                EpgChannel epgChannel = (EpgChannel) obj;
                int i3 = PlaybackHelper.DEFAULT_START_INDEX;
                playbackHelper.getClass();
                // The channel is turned into content data and wrapped in a timing state before
                // playback is prepared.
                return playbackHelper.preparePlayback(new PlaybackTimingState(ContentDataFactory.fromChannel(epgChannel)));
        }
    }
}
