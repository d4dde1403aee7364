package com.symerex.client.connect.core.login

import android.app.Activity
import kotlinx.coroutines.y_2
import rx.Single

interface UserCredentialsCloudStore {
    fun isSilentLogin(): Boolean
    /**
     * The silent flag asks for retrieval without user prompts.
     */
    fun retrieve(activity: Activity, scope: y_2, silent: Boolean): Single<UserCredentials>
    fun store(username: String, password: String, activity: Activity): Boolean
}
