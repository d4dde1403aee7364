/*
 * Extends the library custom credential, rejecting an empty type with IllegalArgumentException.
 */
package credentials

import android.os.Bundle

class CustomCredential(
    type: String,
    data: Bundle
) : androidx.credentials.CustomCredential(type, data) {
    init {
        require(type.isNotEmpty()) { "type should not be empty" }
    }
}
