// Stand-in for Google IMA SDK (not served): requests ads and reports the outcome to its listeners.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void requestAds(AdsRequest request);

    void release();
}
