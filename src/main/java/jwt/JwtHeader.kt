/*
 * Models a JWT header serialized under a fixed serial name; the one-argument constructor fixes the
 * algorithm to RS256 and the type to JWT, leaving only the key id.
 */
package jwt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.symerex.client.reta.android.connection.jwt.JwtHeader")
data class JwtHeader(
    val alg: String,
    val typ: String,
    val kid: String
) {
    constructor(
        kid: String
    ) : this(
        alg = "RS256",
        typ = "JWT",
        kid = kid
    )
}
