// Stand-in for androidx.media3 (not served): content with ads from an AdsLoader. Preparing it starts the loader with the ad
// tag; as in media3, the content plays on when the ads fail to load. No ad is inserted, so the ad media source factory is
// not used.
package androidx.media3.exoplayer.source.ads;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;

public final class AdsMediaSource implements MediaSource {
    public static final class AdLoadException extends IOException {
        public static final int TYPE_AD = 0;
        public static final int TYPE_AD_GROUP = 1;
        public static final int TYPE_ALL_ADS = 2;
        public static final int TYPE_UNEXPECTED = 3;

        public final int type;

        private AdLoadException(int type, Exception cause) {
            super(cause);
            this.type = type;
        }

        public static AdLoadException createForAllAds(Exception error) {
            return new AdLoadException(TYPE_ALL_ADS, error);
        }
    }

    private final MediaSource contentMediaSource;
    private final DataSpec adTagDataSpec;
    private final Object adsId;
    private final AdsLoader adsLoader;
    private final AdViewProvider adViewProvider;
    private final AdsLoader.EventListener componentListener = new AdsLoader.EventListener() {
    };

    public AdsMediaSource(MediaSource contentMediaSource, DataSpec adTagDataSpec, Object adsId,
            MediaSource.Factory adMediaSourceFactory, AdsLoader adsLoader, AdViewProvider adViewProvider) {
        this.contentMediaSource = contentMediaSource;
        this.adTagDataSpec = adTagDataSpec;
        this.adsId = adsId;
        this.adsLoader = adsLoader;
        this.adViewProvider = adViewProvider;
    }

    @Override
    public MediaItem getMediaItem() {
        return contentMediaSource.getMediaItem();
    }

    @Override
    public void prepareSource(MediaSourceCaller caller) {
        contentMediaSource.prepareSource(caller);
        adsLoader.start(this, adTagDataSpec, adsId, adViewProvider, componentListener);
    }

    @Override
    public void releaseSource(MediaSourceCaller caller) {
        adsLoader.stop(this, componentListener);
        contentMediaSource.releaseSource(caller);
    }
}
