// Stand-in for Google IMA SDK (not served): makes the SDK objects. Its ads loader has no ad server to ask, so every request
// ends, on the main looper, in a load error to the error listeners: INVALID_ARGUMENTS when the request has no ad tag URL,
// FAILED_TO_REQUEST_ADS otherwise.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public static AdDisplayContainer createAdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        return new AdDisplayContainer() {
            @Override
            public ViewGroup getAdContainer() {
                return container;
            }

            @Override
            public VideoAdPlayer getPlayer() {
                return player;
            }
        };
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings() {
            private String language = Locale.getDefault().getLanguage();

            @Override
            public String getLanguage() {
                return language;
            }

            @Override
            public void setLanguage(String language) {
                this.language = language;
            }
        };
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest() {
            private String adTagUrl;

            @Override
            public void setAdTagUrl(String adTagUrl) {
                this.adTagUrl = adTagUrl;
            }

            @Override
            public String getAdTagUrl() {
                return adTagUrl;
            }
        };
    }

    /**
     * This stub ignores the context, the settings and the display container, whereas the IMA SDK's
     * loader uses them to request ads and show them.
     */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new NoServerAdsLoader();
    }

    private static final class NoServerAdsLoader implements AdsLoader {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final CopyOnWriteArrayList<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();

        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            errorListeners.add(listener);
        }

        @Override
        public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            errorListeners.remove(listener);
        }

        @Override
        public void requestAds(AdsRequest request) {
            String adTagUrl = request.getAdTagUrl();
            AdError error = adTagUrl == null || adTagUrl.isEmpty()
                    ? new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.INVALID_ARGUMENTS, "Ad tag URL is empty")
                    : new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS,
                            "No ad server to request " + adTagUrl);
            AdErrorEvent event = () -> error;
            mainHandler.post(() -> {
                for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                    listener.onAdError(event);
                }
            });
        }

        @Override
        public void release() {
            mainHandler.removeCallbacksAndMessages(null);
            errorListeners.clear();
        }
    }
}
