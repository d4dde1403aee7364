/*
 * Holds the encoder registrations that JsonEncoder passes to each JsonValueWriter: one map for
 * classes written as JSON objects, one for classes written as single values, a fallback object
 * encoder and a switch for skipping nulls. The constructor seeds String, Boolean and Date as value
 * encoders, and registerEncoder moves a class into the object map. The writer looks encoders up by
 * exact class, so subclasses of a registered class do not match.
 */
package app.json4;

import app.json3.ScalarWriter;
import app.json3.StructEncoder;
import app.json3.ValueEncoder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonEncoderBuilder {

    public static final ObjectEncoder objectEncoder = new ObjectEncoder();
    public static final StringEncoder stringEncoder = new StringEncoder();
    public static final BooleanEncoder booleanEncoder = new BooleanEncoder();
    public static final DateEncoder dateEncoder = new DateEncoder();

    // Encoding Registrations
    public final HashMap objectEncoders = new HashMap();
    public final HashMap valueEncoders = new HashMap();
    public final ObjectEncoder defaultObjectEncoder = objectEncoder;
    public boolean ignoreNullValues = false;

    /**
     * Each put is paired with a remove from the other map, so a class sits in at most one of them.
     * On a fresh builder these removes find nothing.
     */
    public JsonEncoderBuilder() {
        this.valueEncoders.put(String.class, stringEncoder);
        this.objectEncoders.remove(String.class);
        this.valueEncoders.put(Boolean.class, booleanEncoder);
        this.objectEncoders.remove(Boolean.class);
        this.valueEncoders.put(Date.class, dateEncoder);
        this.objectEncoders.remove(Date.class);
    }

    /**
     * Registering a class drops any value encoder for it, so registering Date here makes dates
     * encode as objects instead of strings. Returns this for chaining.
     */
    public final JsonEncoderBuilder registerEncoder(Class cls, StructEncoder encoder) {
        this.objectEncoders.put(cls, encoder);
        this.valueEncoders.remove(cls);
        return this;
    }

    public static final class DateEncoder implements ValueEncoder {
        /**
         * Formats in UTC with milliseconds and a literal Z suffix; for example, epoch 0 becomes
         * 1970-01-01T00:00:00.000Z. Every DateEncoder uses this one static formatter.
         */
        public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            // Without this step the formatter would use the device's default time zone while still
            // printing a Z suffix.
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            dateFormat.setTimeZone(timeZone);
        }

        @Override
        public final void encode(Object obj, Object any) throws IOException {
            Object maybeDate = (Date) obj;
            ScalarWriter scalarWriter = (ScalarWriter) any;

            Date date = (Date) maybeDate;
            scalarWriter.writeString(dateFormat.format(date));
        }
    }
}
