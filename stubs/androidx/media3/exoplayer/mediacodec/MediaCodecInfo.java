// Stand-in for androidx.media3 (not served): what the player knows of one platform decoder.
package androidx.media3.exoplayer.mediacodec;

public final class MediaCodecInfo {
    public final String name;
    public final String mimeType;
    public final boolean tunneling;
    public final boolean secure;
    public final boolean hardwareAccelerated;
    public final boolean softwareOnly;
    public final boolean vendor;

    private MediaCodecInfo(String name, String mimeType, boolean hardwareAccelerated, boolean softwareOnly,
            boolean vendor, boolean tunneling, boolean secure) {
        this.name = name;
        this.mimeType = mimeType;
        this.hardwareAccelerated = hardwareAccelerated;
        this.softwareOnly = softwareOnly;
        this.vendor = vendor;
        this.tunneling = tunneling;
        this.secure = secure;
    }

    /**
     * Stores tunneling and secure as given; media3's newInstance takes codec capabilities and
     * derives them.
     */
    public static MediaCodecInfo newInstance(String name, String mimeType, boolean hardwareAccelerated,
            boolean softwareOnly, boolean vendor, boolean tunneling, boolean secure) {
        return new MediaCodecInfo(name, mimeType, hardwareAccelerated, softwareOnly, vendor, tunneling, secure);
    }

    @Override
    public String toString() {
        return name;
    }
}
