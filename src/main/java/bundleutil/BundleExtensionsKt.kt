/*
 * Stores a binder in a Bundle under the given key.
 */
package bundleutil

import android.os.Bundle
import android.os.IBinder

fun putBinder(bundle: Bundle, key: String, binder: IBinder?) {
    bundle.putBinder(key, binder)
}
