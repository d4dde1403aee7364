// Stand-in for androidx.media3 (not served): thrown when a seek names a media item the player does not have.
package androidx.media3.common;

public final class IllegalSeekPositionException extends IllegalStateException {
    public final int windowIndex;
    public final long positionMs;

    public IllegalSeekPositionException(int windowIndex, long positionMs) {
        super("Seek to item " + windowIndex + " at " + positionMs + " ms");
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }
}
