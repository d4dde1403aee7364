/*
 * Writes fields of a structured value, keyed either by a FieldDescriptor or by a plain field name
 * string. Each call returns a StructuredWriter so calls can be chained; the name-keyed variants
 * are marked deprecated next to the descriptor-keyed ones.
 */
package app.json3;

import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;

public interface StructuredWriter {
    @Deprecated
    StructuredWriter writeIntField(int value, String fieldName) throws IOException;

    StructuredWriter writeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;

    @Deprecated
    StructuredWriter writeLongField(long value, String fieldName) throws IOException;

    @Deprecated
    StructuredWriter writeObjectField(Object value, String fieldName) throws IOException;

    @Deprecated
    StructuredWriter writeStringField(String fieldName, boolean value) throws IOException;

    StructuredWriter writeValue(FieldDescriptor fieldDescriptor, Object value) throws IOException;
}
