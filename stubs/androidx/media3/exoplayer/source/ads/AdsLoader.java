// Stand-in for androidx.media3 (not served): loads ads for an AdsMediaSource and tells it what happened.
package androidx.media3.exoplayer.source.ads;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;

public interface AdsLoader {
    /**
     * Lacks media3's onAdPlaybackState, so no ad playback state reaches the source.
     */
    interface EventListener {
        default void onAdLoadError(AdsMediaSource.AdLoadException error, DataSpec dataSpec) {
        }

        default void onAdClicked() {
        }

        default void onAdTapped() {
        }
    }

    void setPlayer(@Nullable Player player);

    void release();

    void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider,
            EventListener eventListener);

    void stop(AdsMediaSource adsMediaSource, EventListener eventListener);
}
