package com.symerex.client.auth

/**
 * The profile facts a token refresh needs, supplied by the app's profile manager.
 */
interface AuthProfileInfo {
    val currentExternalIp: String
    val currentProfileId: String

    fun isAdminProfile(): Boolean
}
