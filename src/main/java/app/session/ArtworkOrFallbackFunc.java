/*
 * Holds two unrelated Func1 behaviours in one class, chosen by kind. Kind 0 maps a playback
 * session to its artwork Observable, exactly as ArtworkMapper does. Any other kind handles a
 * Throwable from a tile load: it logs the failure, posts an update of the image view to the main
 * looper and returns an empty Observable.
 */
package app.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.log.EventHub;
import rx.functions.Func1;
import playback3.PlaybackSessionModel;

import rx.internal.operators.EmptyObservableHolder;

public final class ArtworkOrFallbackFunc implements Func1 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The meaning of first and second depends on kind: loader and context for 0, tile name and image
     * view otherwise.
     */
    public ArtworkOrFallbackFunc(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call(Object input) {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        // Every kind other than 0 takes the default branch, so kind 1 and kind 7 behave the same.
        switch (kind) {
            case 0:
                ArtworkLoader loader = (ArtworkLoader) first;
                Context context = (Context) second;
                PlaybackSessionModel playbackSession = (PlaybackSessionModel) input;
                loader.getClass();
                return ArtworkLoader.loadArtwork(context, playbackSession).toObservable();
            default:
                String tileName = (String) first;
                SimpleDraweeView imageView = (SimpleDraweeView) second;
                // The Throwable is only cast and is not logged; the message names only the tile.
                Throwable throwable = (Throwable) input;
                EventHub.getInstance().error("m", "Fail to load Marketing tile details for " + tileName + " Fallback to default marketing image.");
                // show the default image on the main thread
                new Handler(Looper.getMainLooper()).post(new androidx.media3.exoplayer.hls.n_2(imageView, 15));
                // The returned empty Observable completes with no items, so the result does not
                // carry the failure.
                return EmptyObservableHolder.instance();
        }
    }
}
