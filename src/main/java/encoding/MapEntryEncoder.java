/*
 * Writes a Map.Entry as two fields through the encoding context: first the key under MAP_KEY_DESC,
 * then the value under MAP_VALUE_DESC. An object that is not a Map.Entry fails the cast with
 * ClassCastException.
 */
package encoding;

import java.io.IOException;
import java.util.Map;

/** Encodes a map entry as a key field followed by a value field. */
public final class MapEntryEncoder implements encoderapi.ObjectTypeEncoder {

    @Override
    public final void encode(Object o, Object ctx) throws IOException {
        Map.Entry entry = (Map.Entry) o;
        encoderapi.ObjectEncodingContext context = (encoderapi.ObjectEncodingContext) ctx;
        Object key = entry.getKey();
        context.add(com.google.firebase.encoders.proto.ProtobufDataEncoderContext.MAP_KEY_DESC, key);
        Object value = entry.getValue();
        context.add(com.google.firebase.encoders.proto.ProtobufDataEncoderContext.MAP_VALUE_DESC, value);
    }
}
