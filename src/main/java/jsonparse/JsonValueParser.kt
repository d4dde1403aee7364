package jsonparse

import android.util.JsonReader
import android.util.JsonToken
import org.json.JSONObject

/**
 * Reads one JSON value from a [JsonReader] into plain values: objects become maps, arrays lists,
 * numbers doubles, and null becomes [JSONObject.NULL].
 */
object JsonValueParser {
    interface ValueReader {
        fun read(reader: JsonReader?): Any
    }

    @JvmStatic
    fun readValue(reader: JsonReader?): Any {
        return read(reader!!)
    }

    private fun read(reader: JsonReader): Any = when (reader.peek()) {
        JsonToken.BEGIN_OBJECT -> LinkedHashMap<String, Any>().apply {
            reader.beginObject()
            while (reader.hasNext()) put(reader.nextName(), read(reader))
            reader.endObject()
        }
        JsonToken.BEGIN_ARRAY -> ArrayList<Any>().apply {
            reader.beginArray()
            while (reader.hasNext()) add(read(reader))
            reader.endArray()
        }
        JsonToken.NUMBER -> reader.nextDouble()
        JsonToken.BOOLEAN -> reader.nextBoolean()
        JsonToken.NULL -> { reader.nextNull(); JSONObject.NULL }
        else -> reader.nextString()
    }
}
