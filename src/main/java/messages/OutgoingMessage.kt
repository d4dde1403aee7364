package messages

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One Reta event as it is queued and published to Pub/Sub: the event payload, and the attributes
 * sent beside it (event name and operator).
 */
@Serializable
data class OutgoingMessage(val payload: JsonObject, val extras: Map<String, String?>)
