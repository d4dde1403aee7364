/*
 * Turns a playback session's primary content into a deferred artwork load: the subheading is
 * passed as the url argument and the secondary label as the rating, together with size limits, to
 * ThumbnailOnSubscribe, which backs the returned Single.
 */
package app.session;

import android.content.Context;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ThumbnailOnSubscribe;
import com.symerex.client.util.StringUtils;
import playback3.PlaybackSessionModel;

public final class ArtworkLoader {
    public static rx.Single loadArtwork(Context context, PlaybackSessionModel playbackSession) {
        ContentData metadata = playbackSession.primaryContent;
        // If there is no primary content or the subheading is empty, the result is a Single that
        // emits null rather than an error, so callers get a value either way.
        if (metadata == null || !StringUtils.isNotEmpty(metadata.subheading)) {
            rx.Single<?> empty = rx.Single.just(null);
            return empty;
        }
        String url = metadata.subheading;
        String rating = metadata.secondaryLabel;
        // The width and height limits come from integer resources, so they can differ between
        // device configurations.
        int maxWidth = context.getResources().getInteger(R.integer.playback_metadata_bitmap_width);
        int maxHeight = context.getResources().getInteger(R.integer.playback_metadata_bitmap_height);
        ThumbnailOnSubscribe observable = new ThumbnailOnSubscribe(maxWidth, maxHeight, context, url, rating);
        rx.Single bitmapObservable = rx.Single.create(observable);
        return bitmapObservable;
    }
}
