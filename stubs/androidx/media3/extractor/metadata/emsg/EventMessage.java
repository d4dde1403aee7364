// Stand-in for androidx.media3 (not served): a DASH/HLS event message (emsg box): scheme, value, duration, id and payload.
package androidx.media3.extractor.metadata.emsg;

import androidx.media3.common.Metadata;

import java.util.Arrays;

public final class EventMessage implements Metadata.Entry {
    public final String schemeIdUri;
    public final String value;
    public final long durationMs;
    public final long id;
    public final byte[] messageData;

    public EventMessage(String schemeIdUri, String value, long durationMs, long id, byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.durationMs = durationMs;
        this.id = id;
        this.messageData = messageData;
    }

    /**
     * A null scheme or value throws NullPointerException here and in hashCode; media3 compares
     * these fields null-safely.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EventMessage)) {
            return false;
        }
        EventMessage other = (EventMessage) obj;
        return durationMs == other.durationMs && id == other.id && schemeIdUri.equals(other.schemeIdUri)
                && value.equals(other.value) && Arrays.equals(messageData, other.messageData);
    }

    @Override
    public int hashCode() {
        int result = 31 * schemeIdUri.hashCode() + value.hashCode();
        result = 31 * result + Long.hashCode(durationMs);
        result = 31 * result + Long.hashCode(id);
        return 31 * result + Arrays.hashCode(messageData);
    }

    @Override
    public String toString() {
        return "EMSG: scheme=" + schemeIdUri + ", id=" + id + ", durationMs=" + durationMs + ", value=" + value;
    }
}
