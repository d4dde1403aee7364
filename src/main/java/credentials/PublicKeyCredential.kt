package credentials

import android.os.Bundle
import org.json.JSONObject

/**
 * Represents a public key credential.
 *
 * @param requestJson the request in JSON format
 * @throws IllegalArgumentException If [requestJson] is empty or doesn't represent a valid JSON.
 */
class PublicKeyCredential constructor(
    data: Bundle,
    id: String,
    requestJson: String,
) : Credential(id, "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", data) {
    init {
        // An empty or unparseable requestJson throws IllegalArgumentException. Unlike
        // FrameworkPublicKeyCredential, the JSON is not written into data.
        require(requestJson.isNotEmpty() && try {
            JSONObject(requestJson)
            true
        } catch (e: Exception) {
            false
        }) {
            "requestJson must not be empty, and must be a valid JSON"
        }
    }
}
