/*
 * Writes a String as a JSON string by casting the value and the writer argument, then calling the
 * scalar writer's string method.
 */
package app.json4;

import app.json3.ScalarWriter;
import app.json3.ValueEncoder;

import java.io.IOException;

public final class StringEncoder implements ValueEncoder {
    @Override
    public final void encode(Object obj, Object any) throws IOException {
        Object maybeString = (String) obj;
        ScalarWriter scalarWriter = (ScalarWriter) any;

        String string = (String) maybeString;
        scalarWriter.writeString(string);
    }
}
