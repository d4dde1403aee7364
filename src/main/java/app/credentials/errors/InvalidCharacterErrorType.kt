package app.credentials.errors

/**
 * Credential error carrying the invalid-character type string.
 */
class InvalidCharacterErrorType :
    CredentialException(
        type = "androidx.credentials.TYPE_INVALID_CHARACTER_ERROR",
    )
