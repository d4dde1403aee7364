package com.symerex.client.cache

import io.objectbox.BoxStore
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * ObjectBox serves its JVM native library for x86-64 Linux only, so on Arm the app's stores can't open in a test.
 * With io.objectbox instrumented (robolectric.properties), its native calls answer nothing; this hands BoxStore a
 * handle so the stores open empty and the app's start runs through them on every machine.
 */
@Implements(BoxStore::class, isInAndroidSdk = false)
class ShadowBoxStore {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeCreateWithFlatOptions(options: ByteArray, model: ByteArray): Long = 1
    }
}
