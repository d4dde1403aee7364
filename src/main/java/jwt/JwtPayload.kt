/*
 * Models JWT claims for serialization. The three-argument constructor fills the audience with a
 * fixed Google OAuth2 token endpoint and the scope with Pub/Sub access, so callers supply only
 * issuer, issued-at and expiry.
 */
package jwt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.symerex.client.reta.android.connection.jwt.JwtPayload")
data class JwtPayload(
    val iss: String,
    val iat: Long,
    val exp: Long,
    val aud: String,
    val scope: String
) {
    constructor(
        iss: String,
        iat: Long,
        exp: Long
    ) : this(
        iss = iss,
        iat = iat,
        exp = exp,
        aud = "https://oauth2.googleapis.com/token",
        scope = "https://www.googleapis.com/auth/pubsub"
    )
}
