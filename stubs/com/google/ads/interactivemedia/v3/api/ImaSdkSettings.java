// Stand-in for Google IMA SDK (not served): the SDK settings an ads loader is made with.
package com.google.ads.interactivemedia.v3.api;

public interface ImaSdkSettings {
    String getLanguage();

    void setLanguage(String language);
}
