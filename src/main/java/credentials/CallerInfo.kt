/*
 * Holds a caller's package name and signing info, rejecting an empty package name at construction.
 */
package credentials

import android.content.pm.SigningInfo

/** Information about a caller. */
class CallerInfo
constructor(packageName: String, signingInfo: SigningInfo) {

    init {
        if (packageName.isEmpty()) {
            throw IllegalArgumentException("packageName must not be empty")
        }
    }
}
