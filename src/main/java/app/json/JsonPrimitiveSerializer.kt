/*
 * Writes and reads JsonPrimitive values. Writing picks the JsonNull serializer for the null
 * literal and the JsonPrimitive serializer for everything else. Reading takes the decoder returned
 * by verify, decodes a whole JsonElement and rejects any element that is not a primitive.
 */
package app.json

import jsonsupport.error
import jsonsupport.verify
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
public object JsonPrimitiveSerializer : KSerializer<JsonPrimitive> {
    /**
     * Declared with STRING kind under the JsonPrimitive serial name.
     */
    override val descriptor: SerialDescriptor = buildSerialDescriptor("kotlinx.serialization.json.JsonPrimitive", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: JsonPrimitive) {
        encoder.verify()
        // JsonNull is itself a JsonPrimitive, so it has to be matched first or it would fall into
        // the general branch.
        when (value) {
            is JsonNull -> encoder.encodeSerializableValue(JsonNull.serializer(), JsonNull)
            else -> encoder.encodeSerializableValue(JsonPrimitive.serializer(), value)
        }
    }

    override fun deserialize(decoder: Decoder): JsonPrimitive {
        // The object returned by verify, not the original decoder, supplies decodeJsonElement.
        val element = decoder.verify().decodeJsonElement()
        // An object or array decodes fine as an element but is refused here, and its text goes
        // into the error.
        if (element !is JsonPrimitive) throw error("Unexpected JSON element, expected JsonPrimitive, had ${element::class}", element.toString(), -1)
        return element
    }
}
