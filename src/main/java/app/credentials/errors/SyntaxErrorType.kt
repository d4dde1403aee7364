/*
 * Credentials DOM error subtype whose type string marks a syntax error.
 */
package app.credentials.errors

import androidx.credentials.exceptions.domerrors.DomError

@Suppress("ktlint")
class SyntaxErrorType : DomError(type = "androidx.credentials.TYPE_SYNTAX_ERROR")
