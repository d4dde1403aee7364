/*
 * Converts JsonObject to and from a map of string keys to JsonElement values, calling verify on
 * the encoder or decoder before handing the work to a MapSerializer in both directions. The
 * private descriptor reports MAP kind under the JsonObject serial name and forwards element
 * queries to that map serializer's descriptor, except element names, which it builds itself.
 */
package app.json

import jsonsupport.verify
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Serializer for [JsonObject]. In `Json` context it can work only on JSON classes
 * (only [Json] is supported).
 */
@OptIn(ExperimentalSerializationApi::class)
object JsonObjectSerializer : KSerializer<JsonObject> {
    private object JsonObjectDescriptor : SerialDescriptor {
        /**
         * Built from the same key and value serializers that serialize and deserialize use, so
         * element counts, indices and child descriptors match what is actually written and read.
         */
        private val delegate = MapSerializer(String.serializer(), JsonElement.serializer()).descriptor

        override val serialName: String = "kotlinx.serialization.json.JsonObject"
        override val kind: SerialKind = StructureKind.MAP
        override val elementsCount: Int get() = delegate.elementsCount
        override val annotations: List<Annotation> = emptyList()

        override fun isElementOptional(index: Int): Boolean = delegate.isElementOptional(index)
        override fun getElementAnnotations(index: Int): List<Annotation> = delegate.getElementAnnotations(index)

        override fun getElementDescriptor(index: Int): SerialDescriptor = delegate.getElementDescriptor(index)
        override fun getElementIndex(name: String): Int = delegate.getElementIndex(name)
        /**
         * Element names come from the position, not the delegate: index 0 gives "0" and index 1
         * gives "1".
         */
        override fun getElementName(index: Int): String = index.toString()
    }

    override val descriptor: SerialDescriptor get() = JsonObjectDescriptor

    override fun deserialize(decoder: Decoder): JsonObject {
        decoder.verify()
        // The map read from the decoder is wrapped in a JsonObject before it is returned.
        return JsonObject(MapSerializer(String.serializer(), JsonElement.serializer()).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        encoder.verify()
        // JsonObject implements Map<String, JsonElement>, so the value passes straight to the map
        // serializer without copying into a new map.
        MapSerializer(String.serializer(), JsonElement.serializer()).serialize(encoder, value)
    }
}
