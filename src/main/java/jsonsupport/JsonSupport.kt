package jsonsupport

import kotlinx.serialization.SerializationException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/** JSON element serializers work only with the Json format. */
fun Encoder.verify(): JsonEncoder = this as? JsonEncoder
    ?: throw IllegalStateException("This serializer can be used only with Json format. Expected Encoder to be JsonEncoder, got ${this::class}")

fun Decoder.verify(): JsonDecoder = this as? JsonDecoder
    ?: throw IllegalStateException("This serializer can be used only with Json format. Expected Decoder to be JsonDecoder, got ${this::class}")

/** A negative position leaves the offset out of the message. */
fun error(message: String, input: CharSequence, position: Int): SerializationException = SerializationException(
    (if (position >= 0) "Unexpected JSON token at offset $position: $message" else message) + "\nJSON input: $input"
)
