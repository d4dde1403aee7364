// Stand-in for Google IMA SDK (not served): an ad lifecycle event (loaded, started, quartiles, completed, ...) for the event listeners.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    enum AdEventType {
        ALL_ADS_COMPLETED,
        AD_PROGRESS,
        CLICKED,
        COMPLETED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        FIRST_QUARTILE,
        LOADED,
        MIDPOINT,
        PAUSED,
        RESUMED,
        SKIPPED,
        STARTED,
        TAPPED,
        THIRD_QUARTILE
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    AdEventType getType();

    Ad getAd();
}
