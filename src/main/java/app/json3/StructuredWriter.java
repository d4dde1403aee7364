package app.json3;

import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;

/**
 * Writers return a StructuredWriter so calls can be chained. Deprecated methods name fields by
 * String; the others take a FieldDescriptor.
 */
public interface StructuredWriter {
    @Deprecated
    StructuredWriter writeIntField(int i, String str) throws IOException;

    StructuredWriter writeLong(FieldDescriptor fieldDescriptor, long j) throws IOException;

    @Deprecated
    StructuredWriter writeLongField(long j, String str) throws IOException;

    @Deprecated
    StructuredWriter writeObjectField(Object obj, String str) throws IOException;

    @Deprecated
    StructuredWriter writeStringField(String str, boolean z) throws IOException;

    StructuredWriter writeValue(FieldDescriptor fieldDescriptor, Object obj) throws IOException;
}
