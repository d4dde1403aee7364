// Stand-in for Google IMA SDK (not served): where an ad stands in its pod.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    int getAdPosition();

    int getTotalAds();
}
