/*
 * Credentials DOM error subtype whose type string marks invalid characters.
 */
package app.credentials.errors

import androidx.credentials.exceptions.domerrors.DomError

class InvalidCharacterErrorType :
    DomError(
        type = "androidx.credentials.TYPE_INVALID_CHARACTER_ERROR",
    )
