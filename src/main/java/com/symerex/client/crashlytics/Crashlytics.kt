/*
 * Forwards exceptions, log messages, a user identifier and custom key-value pairs to the
 * FirebaseCrashlytics singleton, fetching the instance again on every call and adding nothing
 * else.
 */
package com.symerex.client.crashlytics

object Crashlytics {

    @JvmStatic
    fun logException(throwable: Throwable) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    @JvmStatic
    fun log(msg: String) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(msg)
    }

    @JvmStatic
    fun setUserId(identifier: String) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(identifier)
    }

    @JvmStatic
    fun setCustomKey(key: String, value: String) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }
}
