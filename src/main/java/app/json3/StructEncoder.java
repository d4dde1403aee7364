package app.json3;

import java.io.IOException;

/**
 * Writes the fields of a value of type T; the writer is the StructuredWriter of the enclosing
 * JSON object.
 */
public interface StructEncoder<T> {
    void encode(T value, Object writer) throws IOException;
}
