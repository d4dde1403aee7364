package com.symerex.client.auth.internal

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.util.TimeUtils

/**
 * Keeps the auth info of the logged-in user in private shared preferences, with the time its
 * tokens were issued (the base of their lifetime) and the time of the last refresh, both in
 * epoch seconds.
 */
class AuthTokenStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val gson = Gson()

    /** The stored auth info, or null when none is stored or it cannot be read. */
    fun load(): AuthenticationInfo? {
        val json = prefs.getString(KEY_AUTH_INFO, null) ?: return null
        return try {
            gson.fromJson(json, AuthenticationInfo::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    fun save(authInfo: AuthenticationInfo, tokenTimestampSecs: Long) {
        prefs.edit()
            .putString(KEY_AUTH_INFO, gson.toJson(authInfo))
            .putLong(KEY_TOKEN_TIMESTAMP, tokenTimestampSecs)
            .putLong(KEY_LAST_REFRESH, TimeUtils.currentEpochTime())
            .apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    fun tokenTimestampSecs(): Long = prefs.getLong(KEY_TOKEN_TIMESTAMP, 0L)

    fun getTokenTimestamp(): Long = tokenTimestampSecs()

    fun lastTokenRefreshEpochTime(): Long = prefs.getLong(KEY_LAST_REFRESH, 0L)

    private companion object {
        const val PREFS = "symerex_auth"
        const val KEY_AUTH_INFO = "auth_info"
        const val KEY_TOKEN_TIMESTAMP = "token_timestamp_secs"
        const val KEY_LAST_REFRESH = "last_refresh_secs"
    }
}
