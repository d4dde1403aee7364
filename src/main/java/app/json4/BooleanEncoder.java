/*
 * Writes a Boolean as a JSON boolean by casting the value and the writer argument, then calling
 * the scalar writer's boolean method.
 */
package app.json4;

import app.json3.ScalarWriter;
import app.json3.ValueEncoder;

import java.io.IOException;

public final class BooleanEncoder implements ValueEncoder {
    @Override
    public final void encode(Object obj, Object any) throws IOException {
        Object maybeBoolean = (Boolean) obj;
        ScalarWriter scalarWriter = (ScalarWriter) any;

        Boolean bool = (Boolean) maybeBoolean;
        scalarWriter.writeBoolean(bool);
    }
}
