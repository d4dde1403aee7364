// Stand-in for androidx.media3 (not served): the flags of a sample buffer (end of stream, key frame, ...).
package androidx.media3.decoder;

public abstract class Buffer {
    public static final int BUFFER_FLAG_KEY_FRAME = 1;
    public static final int BUFFER_FLAG_END_OF_STREAM = 4;

    private int flags;

    public void clear() {
        flags = 0;
    }

    public final boolean isEndOfStream() {
        return getFlag(BUFFER_FLAG_END_OF_STREAM);
    }

    public final boolean isKeyFrame() {
        return getFlag(BUFFER_FLAG_KEY_FRAME);
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void addFlag(int flag) {
        flags |= flag;
    }

    protected final boolean getFlag(int flag) {
        return (flags & flag) == flag;
    }
}
