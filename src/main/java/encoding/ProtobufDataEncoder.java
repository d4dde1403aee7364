/*
 * Serialises a LogRequestBatch into a byte stream. Each encode call wraps the output stream and
 * both encoder maps in a fresh protobuf encoder context. It then hands the batch to the object
 * encoder registered for LogRequestBatch, which writes nested values through that context. Nested
 * types with no registered encoder reach the fallback encoder.
 */
package encoding;

import com.google.firebase.encoders.EncodingException;

import transport.logbatch.LogRequestBatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodes a log request batch with the registered object and value encoders.
 */
public final class ProtobufDataEncoder {

  public final Map<Class<?>, encoderapi.ObjectTypeEncoder<?>> objectEncoders;
  public final Map<Class<?>, encoderapi.ValueTypeEncoder<?>> valueEncoders;
  public final encoderapi.ObjectTypeEncoder<Object> fallbackEncoder;

  public ProtobufDataEncoder(
          HashMap objectEncoders,
          HashMap valueEncoders,
          NoEncoderFound fallbackEncoder) {
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  public static final class Builder implements encoderconfig.EncoderConfiguration<Builder> {
    /**
     * Shared fallback that throws EncodingException naming the type that had no encoder.
     */
    public static final NoEncoderFound DEFAULT_ENCODER = new NoEncoderFound();
  }

  public final void encode(LogRequestBatch obj, ByteArrayOutputStream outputStream) throws IOException {
    com.google.firebase.encoders.proto.ProtobufDataEncoderContext context =
            new com.google.firebase.encoders.proto.ProtobufDataEncoderContext(
            outputStream, objectEncoders, valueEncoders, fallbackEncoder);
    encoderapi.ObjectTypeEncoder encoder =
            this.objectEncoders.get(LogRequestBatch.class);
    if (encoder != null) {
      encoder.encode(obj, context);
    } else {
      // Without an encoder for the batch class, nothing is written to the stream.
      throw new EncodingException("No encoder for " + LogRequestBatch.class);
    }
  }
}
