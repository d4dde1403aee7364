package app.json3;

import java.io.IOException;

/**
 * Writes a value of type T as one scalar; the writer is the ScalarWriter of the current JSON
 * position.
 */
public interface ValueEncoder<T> {
    void encode(T value, Object writer) throws IOException;
}
