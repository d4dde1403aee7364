// Stand-in for Google IMA SDK (not served): the media of one ad, as given to a VideoAdPlayer.
package com.google.ads.interactivemedia.v3.api.player;

public final class AdMediaInfo {
    private final String url;

    public AdMediaInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
