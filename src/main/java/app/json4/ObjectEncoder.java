package app.json4;

import app.json3.StructEncoder;

import com.google.firebase.encoders.EncodingException;

/**
 * The fallback for a class with no registered encoder: it refuses to write the value.
 */
public final class ObjectEncoder implements StructEncoder<Object> {
    @Override
    public final void encode(Object value, Object writer) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
