// Stand-in for androidx.media3 (not served): writes an EventMessage as emsg bytes: scheme and value as null-terminated
// strings, then duration and id as 64-bit numbers, then the payload.
package androidx.media3.extractor.metadata.emsg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class EventMessageEncoder {
    private final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
    private final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

    public byte[] encode(EventMessage eventMessage) {
        byteArrayOutputStream.reset();
        try {
            writeNullTerminatedString(eventMessage.schemeIdUri);
            writeNullTerminatedString(eventMessage.value != null ? eventMessage.value : "");
            dataOutputStream.writeLong(eventMessage.durationMs);
            dataOutputStream.writeLong(eventMessage.id);
            dataOutputStream.write(eventMessage.messageData);
            dataOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw.
            throw new RuntimeException(e);
        }
    }

    private void writeNullTerminatedString(String value) throws IOException {
        dataOutputStream.write(value.getBytes(StandardCharsets.UTF_8));
        dataOutputStream.writeByte(0);
    }
}
