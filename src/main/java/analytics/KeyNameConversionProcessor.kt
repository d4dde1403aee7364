/*
 * Renames the top-level keys of each outgoing message payload using a string-to-string mapping
 * that is read once from a JSON asset at construction. A key missing from the mapping keeps its
 * name, and a null value becomes the string "NA". A new message is built from the converted
 * payload and the original extras. If anything throws during conversion, an error is logged and
 * the original message is returned unchanged.
 */
package analytics

import kotlinx.serialization.json.JsonPrimitive
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import messages.OutgoingMessage
import processors.EventProcessor
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * A process custom for Reta SDK. It converts the internal key names to Reta Key names.
 */
class KeyNameConversionProcessor(appManager: AppManager) : EventProcessor {

    private val keyMapping: Map<String, String>

    init {
        val adapter = Gson().getAdapter(StringMapTypeToken())
        val reader = BufferedReader(InputStreamReader(appManager.assets.open("logging4.0/Reta_Key_Mapping.json")))
        // use closes the reader after parsing. A missing or unparseable asset throws from the
        // constructor.
        keyMapping = reader.use { adapter.fromJson(it) }
    }

    override fun process(event: OutgoingMessage): OutgoingMessage {
        val payload = event.payload
        val convertedPayload = HashMap<String, JsonElement>()
        return try {
            for (internalKey in payload.keys) {
                var retaKey: String = internalKey
                val value = payload[internalKey]
                val mappedKey = keyMapping[internalKey]
                if (mappedKey != null) {
                    retaKey = mappedKey
                }
                if (null != value) {
                    // If two internal keys map to the same name, the key iterated later overwrites
                    // the earlier value.
                    convertedPayload[retaKey] = value
                } else {
                    convertedPayload[retaKey] = JsonPrimitive("NA")
                }
            }
            OutgoingMessage(JsonObject(convertedPayload), event.extras)
        } catch (e: Exception) {
            EventHub.getInstance().error(TAG, "Error while converting keys for event $payload")
            event
        }
    }

    companion object {
        private const val TAG = "KeyNameConversionProcessor"
    }
}
