package credentials

import android.os.Bundle
import credentials.FrameworkClassParsingException

/**
 * Represents a password credential.
 */
class FrameworkPasswordCredential : androidx.credentials.CustomCredential {
    /**
     * The type is fixed, so callers supply only the data bundle.
     */
    constructor(data: Bundle) : super("android.credentials.TYPE_PASSWORD_CREDENTIAL", data)

    /** Factory to create an instance from a bundle. */
    object PasswordCredentialParser {
        /**
         * Creates an instance from the bundle.
         *
         * @throws FrameworkClassParsingException if the instance cannot be created.
         */
        fun fromBundle(data: Bundle): FrameworkPasswordCredential {
            // Any exception from construction is replaced by FrameworkClassParsingException, and
            // the original cause is not attached.
            return try {
                FrameworkPasswordCredential(data)
            } catch (e: Exception) {
                throw FrameworkClassParsingException()
            }
        }
    }
}
