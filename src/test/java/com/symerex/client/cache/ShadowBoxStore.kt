package com.symerex.client.cache

import io.objectbox.BoxStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * ObjectBox serves its JVM native library for x86-64 Linux only, so on Arm the app's stores can't open in a test.
 * With io.objectbox instrumented (robolectric.properties), its native calls answer nothing; this hands BoxStore a
 * handle so the stores open empty and the app's start runs through them on every machine.
 * Each test starts a new app, whose store opens on the same directory while the last test's store waits for the
 * garbage collector; ObjectBox's check for that runs finalizers while it holds the lock that they need, and can hang.
 */
@Implements(BoxStore::class, isInAndroidSdk = false)
class ShadowBoxStore {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreateWithFlatOptions(options: ByteArray, model: ByteArray): Long = 1

        @JvmStatic
        @Implementation
        fun verifyNotAlreadyOpen(canonicalPath: String) {}
    }
}
