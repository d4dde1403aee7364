package credentials

import android.os.Bundle

/**
 * Represents a password credential.
 */
class PasswordCredential constructor(
    allowedUserIds: Set<String>,
    data: Bundle,
    id: String
) : Credential(id, "android.credentials.TYPE_PASSWORD_CREDENTIAL", data)
