// Stand-in for androidx.media3 (not served): the size of the video, as reported to Player.Listener.onVideoSizeChanged.
package androidx.media3.common;

public final class VideoSize {
    public static final VideoSize UNKNOWN = new VideoSize(0, 0);

    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;
    /** Always 0: decoders apply the rotation before the size is reported. */
    public final int unappliedRotationDegrees = 0;

    public VideoSize(int width, int height) {
        this(width, height, 1f);
    }

    public VideoSize(int width, int height, float pixelWidthHeightRatio) {
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }
}
