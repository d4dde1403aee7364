/*
 * Lets a value encoder emit exactly one value for the field in pendingName. The first add call
 * forwards the value, together with nextFlag, to the wrapped protobuf context, and any later add
 * throws EncodingException.
 */
package encoding;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

/**
 * Value context that writes a single value for one field through the protobuf encoder context.
 */
public final class ValueEncoderContext implements encoderapi.ValueEncodingContext {
    public final com.google.firebase.encoders.proto.ProtobufDataEncoderContext proto;
    public encoderapi.FieldInfo pendingName;
    /**
     * One-shot guard shared by both add overloads; nothing in this class resets it.
     */
    public boolean hasValue = false;
    public boolean nextFlag = false;

    public ValueEncoderContext(com.google.firebase.encoders.proto.ProtobufDataEncoderContext proto) {
        this.proto = proto;
    }

    @Override
    public final encoderapi.ValueEncodingContext add(String value) throws IOException {
        if (this.hasValue) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }

        this.hasValue = true;
        this.proto.add(this.pendingName, value, nextFlag);

        return this;
    }

    @Override
    public final encoderapi.ValueEncodingContext add(boolean value) throws IOException {
        if (this.hasValue) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }

        this.hasValue = true;
        // Booleans go out as the integers 1 and 0; for example, true is written as 1.
        this.proto.add(this.pendingName, value ? 1 : 0, nextFlag);

        return this;
    }
}
