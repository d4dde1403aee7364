// Stand-in for androidx.media3 exoplayer-ima (not served): an AdsLoader that asks the IMA SDK for the ads of the ad tag.
// It passes the SDK's ad errors and ad events to the listeners given to its Builder, and an ad load error to the ads media
// source, whose content then plays on without ads.
package androidx.media3.exoplayer.ima;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.HashMap;
import java.util.Map;

public final class ImaAdsLoader implements AdsLoader {
    public static final class Builder {
        private final Context context;
        @Nullable private AdErrorEvent.AdErrorListener adErrorListener;
        @Nullable private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        // The SDK stand-in loads nothing, so the timeouts are checked but have nothing to limit.
        public Builder setVastLoadTimeoutMs(int vastLoadTimeoutMs) {
            if (vastLoadTimeoutMs <= 0) {
                throw new IllegalArgumentException();
            }
            return this;
        }

        public Builder setMediaLoadTimeoutMs(int mediaLoadTimeoutMs) {
            if (mediaLoadTimeoutMs <= 0) {
                throw new IllegalArgumentException();
            }
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(this);
        }
    }

    private final Context context;
    @Nullable private final AdErrorEvent.AdErrorListener adErrorListener;
    // No ad is ever loaded here, so the SDK gives no ad events to pass on.
    @Nullable private final AdEvent.AdEventListener adEventListener;
    private final Map<AdsMediaSource, com.google.ads.interactivemedia.v3.api.AdsLoader> sdkLoaders = new HashMap<>();
    @Nullable private Player player;

    private ImaAdsLoader(Builder builder) {
        context = builder.context;
        adErrorListener = builder.adErrorListener;
        adEventListener = builder.adEventListener;
    }

    @Override
    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    /**
     * Unlike media3, this stub doesn't check that setPlayer was called first. It ignores adsId,
     * where media3 keeps one loader per ads id and reuses it across media sources. It also reports
     * only ad load errors to eventListener and never an ad playback state.
     */
    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider,
            EventListener eventListener) {
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        AdDisplayContainer container = ImaSdkFactory.createAdDisplayContainer(adViewProvider.getAdViewGroup(),
                new ContentVideoAdPlayer());
        com.google.ads.interactivemedia.v3.api.AdsLoader sdkLoader =
                factory.createAdsLoader(context, factory.createImaSdkSettings(), container);
        sdkLoader.addAdErrorListener(event -> {
            if (adErrorListener != null) {
                adErrorListener.onAdError(event);
            }
            eventListener.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(event.getError()), adTagDataSpec);
        });
        sdkLoaders.put(adsMediaSource, sdkLoader);
        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(adTagDataSpec.uri.toString());
        sdkLoader.requestAds(request);
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        com.google.ads.interactivemedia.v3.api.AdsLoader sdkLoader = sdkLoaders.remove(adsMediaSource);
        if (sdkLoader != null) {
            sdkLoader.release();
        }
    }

    @Override
    public void release() {
        for (com.google.ads.interactivemedia.v3.api.AdsLoader sdkLoader : sdkLoaders.values()) {
            sdkLoader.release();
        }
        sdkLoaders.clear();
        player = null;
    }

    // The ad player given to the SDK: it reports the volume of the content player; no ad reaches it, as none is loaded.
    private final class ContentVideoAdPlayer implements VideoAdPlayer {
        @Override
        public void addCallback(VideoAdPlayerCallback callback) {
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback callback) {
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        @Override
        public int getVolume() {
            return player == null ? 0 : (int) (player.getVolume() * 100);
        }

        @Override
        public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        }

        @Override
        public void playAd(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void pauseAd(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void stopAd(AdMediaInfo adMediaInfo) {
        }

        @Override
        public void release() {
        }
    }
}
