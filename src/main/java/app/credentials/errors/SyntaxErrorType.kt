package app.credentials.errors

/**
 * Credential error carrying the syntax-error type string.
 */
@Suppress("ktlint")
class SyntaxErrorType : CredentialException(type = "androidx.credentials.TYPE_SYNTAX_ERROR")
