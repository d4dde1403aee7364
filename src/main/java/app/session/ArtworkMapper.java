/*
 * Adapts ArtworkLoader.loadArtwork to an RxJava Func1 that maps each PlaybackSessionModel to an
 * Observable of its artwork result.
 */
package app.session;

import android.content.Context;

import rx.functions.Func1;
import playback3.PlaybackSessionModel;

public final class ArtworkMapper implements Func1 {
    public final ArtworkLoader loader;
    public final Context context;

    public ArtworkMapper(ArtworkLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    @Override
    public final Object call(Object input) {
        ArtworkLoader loader = this.loader;
        Context context = this.context;
        PlaybackSessionModel playbackSession = (PlaybackSessionModel) input;
        // getClass() throws NullPointerException when loader is null, so a missing loader still
        // fails here even though loadArtwork is static.
        loader.getClass();
        return ArtworkLoader.loadArtwork(context, playbackSession).toObservable();
    }
}
