// Stand-in for Google IMA SDK (not served): a request for the ads of an ad tag URL.
package com.google.ads.interactivemedia.v3.api;

public interface AdsRequest {
    void setAdTagUrl(String adTagUrl);

    String getAdTagUrl();
}
