/*
 * Contract for reading and saving UserCredentials against an Activity, with retrieval emitted
 * through an RxJava 1 Single.
 */
package com.symerex.client.connect.core.login

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import rx.Single

interface UserCredentialsCloudStore {
    fun isSilentLogin(): Boolean
    fun retrieve(activity: Activity, scope: CoroutineScope, silent: Boolean): Single<UserCredentials>
    fun store(username: String, password: String, activity: Activity): Boolean
}
