package credentials

import android.os.Bundle

/**
 * A generic credential description.
 *
 * This is used to cover a [Credential] whose
 * type does not map to a known subclass.
 */
class GenericCredential constructor(
    id: String,
    type: String,
    data: Bundle
) : Credential(id, type, data) {
    /**
     * An empty id or type is rejected with IllegalArgumentException, and the id is checked first.
     */
    init {
        require(id.isNotEmpty()) { "id should not be empty" }
        require(type.isNotEmpty()) { "type should not be empty" }
    }
}
