/*
 * Runs one encoding pass. Each call to encode builds a fresh JsonValueWriter over the given
 * Writer, using the builder's current encoder maps, fallback encoder and null setting, then writes
 * the object and flushes.
 */
package app.json4;

import java.io.IOException;
import java.io.Writer;

public final class JsonEncoder {

    public final JsonEncoderBuilder config;

    public JsonEncoder(JsonEncoderBuilder config) {
        this.config = config;
    }

    public final void encode(Writer writer, Object obj) throws IOException {
        JsonValueWriter jsonValueWriter = new JsonValueWriter(writer,
                config.objectEncoders, config.valueEncoders, config.defaultObjectEncoder, config.ignoreNullValues);
        jsonValueWriter.writeObject(obj);
        // Throws IllegalStateException if the writer was marked inactive during the pass, so the
        // flush below runs only when this check passes.
        jsonValueWriter.checkActive();
        jsonValueWriter.jsonWriter.flush();
    }
}
