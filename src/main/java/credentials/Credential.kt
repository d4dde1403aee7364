package credentials

import android.os.Bundle
import credentials.FrameworkClassParsingException

/**
 * A credential described by an id, a type and a data bundle.
 */
abstract class Credential constructor(
    id: String,
    type: String,
    data: Bundle,
) {

    /** Factory to create an instance of the matching subclass. */
    object CredentialParser {
        fun create(
            id: String,
            type: String,
            data: Bundle
        ): Credential {
            // Known types get their own subclass, and any other type becomes a GenericCredential.
            // A password bundle without allowed user ids gets an empty set.
            return when (type) {
                "android.credentials.TYPE_PASSWORD_CREDENTIAL" -> PasswordCredential(
                    data.getStringArrayList(
                        "androidx.credentials.BUNDLE_KEY_ALLOWED_USER_IDS"
                    )?.toSet() ?: setOf(),
                    data = data,
                    id = id
                )
                "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL" ->
                    try {
                        // A missing request JSON fails at !!, and invalid JSON fails the
                        // PublicKeyCredential check. Both surface as
                        // FrameworkClassParsingException.
                        val requestJson =
                            data.getString("androidx.credentials.BUNDLE_KEY_REQUEST_JSON")
                        // the client data hash is read but not kept
                        data.getByteArray("androidx.credentials.BUNDLE_KEY_CLIENT_DATA_HASH")
                        PublicKeyCredential(
                            data = data,
                            id = id,
                            requestJson = requestJson!!
                        )
                    } catch (e: Exception) {
                        throw FrameworkClassParsingException()
                    }
                else -> GenericCredential(id, type, data)
            }
        }
    }
}
