package credentials

import android.os.Bundle
import credentials.FrameworkClassParsingException
import org.json.JSONObject

/**
 * Represents a public key credential.
 *
 * The request JSON is also stored in [data].
 *
 * @param requestJson the request in JSON format
 * @throws IllegalArgumentException If [requestJson] is empty or doesn't represent a valid JSON.
 */
class FrameworkPublicKeyCredential constructor(
    requestJson: String,
    data: Bundle,
) : androidx.credentials.CustomCredential("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", data) {
    init {
        // An empty string and text that JSONObject cannot parse both fail here with
        // IllegalArgumentException, before anything is written to data.
        require(requestJson.isNotEmpty() && try {
            JSONObject(requestJson)
            true
        } catch (e: Exception) {
            false
        }) {
            "requestJson must not be empty, and must be a valid JSON"
        }

        // This runs only after validation passes, so the stored request JSON has always parsed. It
        // writes into the bundle the caller passed in.
        data.putString("androidx.credentials.BUNDLE_KEY_REQUEST_JSON", requestJson)
    }

    /** Factory to create an instance from a bundle. */
    object PublicKeyCredentialParser {
        /**
         * Creates an instance from the bundle if contains valid values.
         *
         * @throws FrameworkClassParsingException if data does not contain valid values.
         */
        fun fromBundle(data: Bundle): FrameworkPublicKeyCredential {
            return try {
                // A missing key gives null, and the !! below turns that into an exception,
                // reported as FrameworkClassParsingException.
                val requestJson = data.getString("androidx.credentials.BUNDLE_KEY_REQUEST_JSON")
                // the client data hash is read but not kept
                data.getByteArray("androidx.credentials.BUNDLE_KEY_CLIENT_DATA_HASH")
                FrameworkPublicKeyCredential(
                    requestJson!!,
                    data,
                )
            } catch (e: Exception) {
                throw FrameworkClassParsingException()
            }
        }
    }
}
