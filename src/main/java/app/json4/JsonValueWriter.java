/*
 * Walks an object graph and writes it as JSON through an Android JsonWriter. writeObject chooses
 * the form by type, in this order: null, numbers, byte arrays as Base64, other arrays and
 * collections as JSON arrays, String-keyed maps as objects, classes registered for object
 * encoding, classes registered for value encoding, enums by name, and finally the fallback object
 * encoder. Struct encoders call back into the field methods to write named members inside the
 * object that writeObject opens for them. Value encoders call writeString or writeBoolean instead.
 * Many writes first call checkActive, which refuses output once active is false.
 */
package app.json4;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.FieldDescriptor;
import app.json3.ScalarWriter;
import app.json3.StructEncoder;
import app.json3.StructuredWriter;
import app.json3.ValueEncoder;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonValueWriter implements StructuredWriter, ScalarWriter {

    /**
     * Wraps the caller's Writer. JsonEncoder flushes it after the pass.
     */
    public final JsonWriter jsonWriter;

    /**
     * These fields are assigned the builder's own maps, without copying them.
     */
    public final Map<Class<?>, StructEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final StructEncoder<Object> fallbackEncoder;
    public final boolean ignoreNullValues;

    /**
     * checkActive throws IllegalStateException as soon as this is false.
     */
    public boolean active = true;

    public JsonValueWriter(Writer writer, HashMap objectEncoders, HashMap valueEncoders, ObjectEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders  = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }


    /**
     * Delegates to writeObjectField with the descriptor's name, so null handling here follows
     * ignoreNullValues.
     */
    @Override
    public final StructuredWriter writeValue(FieldDescriptor fieldDescriptor, Object value) throws IOException {
        return writeObjectField(value, fieldDescriptor.getName());
    }

    @Override
    public final StructuredWriter writeLong(FieldDescriptor fd,long value) throws IOException {
        String fieldName = fd.getName();
        checkActive();

        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(fieldName);
        checkActive();
        jsonWriter.value(value);

        return this;
    }

    @Override
    public final StructuredWriter writeIntField(int value, String fieldName) throws IOException {
        checkActive();

        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(fieldName);
        checkActive();
        jsonWriter.value(value);

        return this;
    }

    @Override
    public final StructuredWriter writeLongField(long value, String fieldName) throws IOException {
        checkActive();

        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(fieldName);
        checkActive();
        jsonWriter.value(value);

        return this;
    }

    /**
     * Writes the boolean value under fieldName.
     */
    @Override
    public final StructuredWriter writeStringField(String fieldName, boolean value) throws IOException {
        checkActive();

        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(fieldName);
        checkActive();
        jsonWriter.value(value);

        return this;
    }

    @Override
    public final ScalarWriter writeString(String value) throws IOException {
        checkActive();

        this.jsonWriter.value(value);

        return this;
    }

    @Override
    public final ScalarWriter writeBoolean(boolean val) throws IOException {
        checkActive();

        this.jsonWriter.value(val);

        return this;
    }

    /**
     * Dispatches on the runtime type and recurses for container elements and map values. For
     * example, Integer 5 is written as 5, a byte[] holding 1, 2 and 3 is written as the string
     * AQID, and List.of("a", null) is written as ["a", null].
     */
    public final JsonValueWriter writeObject(Object obj) throws IOException {
        JsonWriter jsonWriter = this.jsonWriter;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        }
        // Numbers are handled before the array and map checks and go straight to
        // JsonWriter.value(Number).
        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        }
        else {
            Class<?> cls = obj.getClass();
            if (cls.isArray()) {
                // A byte array becomes a single Base64 string with no line breaks, not an array of
                // numbers.
                if (obj instanceof byte[]) {
                    byte[] bytes = (byte[]) obj;
                    checkActive();
                    String encoded64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    jsonWriter.value(encoded64);
                    return this;
                }

                jsonWriter.beginArray();
                // Primitive arrays are written element by element without recursion. Of these,
                // only the long[] loop checks active on each element.
                if (obj instanceof int[]) {
                    for (int value : (int[]) obj) {
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof long[]) {
                    for (long value : (long[]) obj) {
                        checkActive();
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof double[]) {
                    for (double value : (double[]) obj) {
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof boolean[]) {
                    for (boolean value : (boolean[]) obj) {
                        jsonWriter.value(value);
                    }
                } else if (obj instanceof Number[]) {
                    // Number[] and the generic case recurse on each element, so null elements
                    // become JSON null and nested arrays become nested JSON arrays.
                    for (Number number : (Number[]) obj) {
                        writeObject(number);
                    }
                } else {
                    // Array.get works for any array type and boxes primitive elements, such as
                    // float, before the recursive call.
                    for (int k = 0, n = Array.getLength(obj); k < n; k++) {
                        writeObject(Array.get(obj, k));
                    }
                }
                jsonWriter.endArray();

                return this;
            }
            if (obj instanceof Collection) {
                jsonWriter.beginArray();
                for (Object element : (Collection) obj) {
                    writeObject(element);
                }
                jsonWriter.endArray();

                return this;
            }
            if (obj instanceof Map) {
                jsonWriter.beginObject();
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    Object key = entry.getKey();
                    String fieldName;
                    // A non-String key fails the cast and is rethrown as an EncodingException that
                    // names the key and its class.
                    try {
                        fieldName = (String) key;
                    } catch (ClassCastException e) {
                        throw new EncodingException(
                                String.format(
                                        "Only String keys are currently supported in maps, got %s of type %s instead.",
                                        key,
                                        key.getClass()),
                                e);
                    }
                    // Map values go through writeObjectField, so with ignoreNullValues set,
                    // entries with null values are left out entirely.
                    writeObjectField(entry.getValue(), fieldName);
                }
                jsonWriter.endObject();

                return this;
            }

            // Lookups use the exact runtime class, so a subclass of a registered class falls
            // through to the next step.
            Class<?> valueClass = obj.getClass();
            StructEncoder objectEncoder = this.objectEncoders.get(valueClass);
            // The braces are opened and closed here, and the encoder writes only the members,
            // through this writer's field methods.
            if (objectEncoder != null) {
                jsonWriter.beginObject();
                objectEncoder.encode(obj, this);
                jsonWriter.endObject();

                return this;
            }
            valueClass = obj.getClass();
            ValueEncoder valueEncoder = this.valueEncoders.get(valueClass);
            if (valueEncoder != null) {
                valueEncoder.encode(obj, this);

                return this;
            } else if (obj instanceof Enum) {
                String name = ((Enum) obj).name();
                checkActive();
                jsonWriter.value(name);

                return this;
            } else {
                // Any other type is wrapped in an object and handed to the fallback encoder.
                jsonWriter.beginObject();
                this.fallbackEncoder.encode(obj, this);
                jsonWriter.endObject();

                return this;
            }
        }
    }

    @Override
    public final JsonValueWriter writeObjectField(Object value, String fieldName) throws IOException {
        if (this.ignoreNullValues) {
            if (value != null) {
                checkActive();

                this.jsonWriter.name(fieldName);

                return writeObject(value);
            }

            return this;
        }

        checkActive();

        this.jsonWriter.name(fieldName);
        if (value == null) {
            this.jsonWriter.nullValue();

            return this;
        }

        return writeObject(value);
    }


    /**
     * Guards writes so that a writer marked inactive cannot emit any more output.
     */
    public final void checkActive() {
        if (!this.active) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
