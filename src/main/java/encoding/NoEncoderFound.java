package encoding;

import com.google.firebase.encoders.EncodingException;

/** This class knows how to handle the case when no encoder is found for a type (throw exception). */
public final class NoEncoderFound implements encoderapi.ObjectTypeEncoder {

  @Override
  public final void encode(Object obj, Object enc) {
    encoderapi.ObjectEncodingContext objectEncoderContext = (encoderapi.ObjectEncodingContext) enc;
    // Every call throws, so reaching this encoder always ends the encoding with an
    // EncodingException naming the type.
    throw new EncodingException("Couldn't find encoder for type " + (obj.getClass().getCanonicalName()));
  }
}
