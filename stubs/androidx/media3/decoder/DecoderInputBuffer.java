// Stand-in for androidx.media3 (not served): a buffer a sample stream writes one sample into (bytes, time and flags).
package androidx.media3.decoder;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public class DecoderInputBuffer extends Buffer {
    public static final int BUFFER_REPLACEMENT_MODE_DISABLED = 0;
    public static final int BUFFER_REPLACEMENT_MODE_NORMAL = 1;
    public static final int BUFFER_REPLACEMENT_MODE_DIRECT = 2;

    @Nullable public ByteBuffer data;
    public long timeUs;
    private final int bufferReplacementMode;

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    // Makes room for length more bytes after the current position, replacing the buffer (with its contents copied) when it
    // is too small, as the replacement mode allows.
    public void ensureSpaceForWrite(int length) {
        if (data == null) {
            data = allocate(length);
            return;
        }
        int position = data.position();
        int required = position + length;
        if (data.capacity() >= required) {
            data.limit(data.capacity());
            return;
        }
        ByteBuffer replacement = allocate(required);
        data.flip();
        replacement.put(data);
        data = replacement;
    }

    private ByteBuffer allocate(int capacity) {
        switch (bufferReplacementMode) {
            case BUFFER_REPLACEMENT_MODE_NORMAL:
                return ByteBuffer.allocate(capacity);
            case BUFFER_REPLACEMENT_MODE_DIRECT:
                return ByteBuffer.allocateDirect(capacity);
            default:
                int current = data == null ? 0 : data.capacity();
                throw new IllegalStateException("Buffer too small (" + current + " < " + capacity + ")");
        }
    }

    public final void flip() {
        if (data != null) {
            data.flip();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (data != null) {
            data.clear();
        }
        timeUs = 0;
    }
}
