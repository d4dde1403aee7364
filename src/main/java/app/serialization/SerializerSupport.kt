package app.serialization

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

/**
 * Helper for creating nullable serializers.
 *
 * Uses [NullableSerializer].
 */
@InternalSerializationApi
object SerializerSupport {
    /**
     * Returns a nullable KSerializer
     *
     * @param serializer KSerializer object
     * @return [serializer] itself if its descriptor is already nullable, else a [NullableSerializer] wrapping it
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : Any> makeNullable(serializer: KSerializer<T>): KSerializer<T?> =
        if (!serializer.descriptor.isNullable) serializer.nullable else serializer as KSerializer<T?>
}
