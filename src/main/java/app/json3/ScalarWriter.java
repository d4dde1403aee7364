/*
 * Writes single boolean or string values and returns a writer for chaining.
 */
package app.json3;

import java.io.IOException;

public interface ScalarWriter {
    ScalarWriter writeBoolean(boolean value) throws IOException;

    ScalarWriter writeString(String value) throws IOException;
}
