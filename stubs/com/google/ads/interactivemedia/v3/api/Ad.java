// Stand-in for Google IMA SDK (not served): an ad of a loaded response.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    double getDuration();
}
