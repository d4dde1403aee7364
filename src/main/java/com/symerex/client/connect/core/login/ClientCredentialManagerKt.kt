/*
 * Chooses which UserCredentialsCloudStore the login code uses. It returns the Credential
 * Manager-backed implementation when no feature override disables it and Google Play Services
 * report SUCCESS. Otherwise it returns a shared dynamic proxy whose methods give inert defaults.
 * It also holds the log TAG used by ClientCredentialManager and a standalone function that maps
 * return types to the same defaults.
 */
@file:JvmName("ClientCredentialManagerKt")

package com.symerex.client.connect.core.login

import android.app.Activity
import com.fortcollins.tv.platform.R
import com.google.android.gms.common.GoogleApiAvailability
import com.symerex.client.connect.core.log.EventHub
import app.flags.FeatureOverrides
import rx.Completable
import rx.Single
import java.lang.reflect.Method
import java.lang.reflect.Proxy

internal const val TAG = "ClientCredentialManager";

// Stands in for the cloud store when Play Services are missing; every call gets a harmless default.
private val noOpProxy: UserCredentialsCloudStore = Proxy.newProxyInstance(
    UserCredentialsCloudStore::class.java.classLoader,
    arrayOf<Class<*>>(UserCredentialsCloudStore::class.java)
) { _, method, _ ->
  when (method?.returnType) {
    // Boolean::class.java is the primitive boolean class, which matches methods declared as Kotlin
    // Boolean. Through this proxy, store and isSilentLogin therefore return false, and retrieve
    // gets an erroring Single.
    Boolean::class.java -> false
    Single::class.java -> Single.error<Any>(Exception("No Op. Google Play Services Unavailable"))
    Completable::class.java -> Completable.complete()
    else -> null
  }
} as UserCredentialsCloudStore

// The same harmless defaults for a call that reaches the extension proxy's handler outside mode 0.
fun handleProxyCall(proxy: Any?, method: Method?, args: Array<Any?>?): Any? = when (method?.returnType) {
  Boolean::class.java -> false
  Single::class.java -> Single.error<Any>(Exception("No Op. Google Play Services Unavailable"))
  Completable::class.java -> Completable.complete()
  else -> null
}

fun getCredentialManager(activity: Activity): UserCredentialsCloudStore {

  // Null means no override is set, and only an explicit true forces the no-op store.
  val featureOverride: Boolean? = FeatureOverrides.getBooleanPref(R.string.pref_disable_smartlock)

  // For example, a null override with SUCCESS gives a new ClientCredentialManager, while an
  // override of true gives noOpProxy even when Play Services are available.
  return if (featureOverride != true &&
      GoogleApiAvailability.getInstance()
          .isGooglePlayServicesAvailable(activity.applicationContext) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
    EventHub.getInstance()
        .debug(TAG, "Google play services available")

    ClientCredentialManager()
  } else {
    EventHub.getInstance()
        .debug(TAG, "Google play services NOT available")

    // The same proxy instance is returned on every call, whereas the other branch builds a new
    // manager each time.
    noOpProxy
  }
}
