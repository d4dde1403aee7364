package auth.expiry

import com.symerex.client.auth.RefreshResult

/** Hears what happens to the stored tokens of the AuthController it is added to. */
interface TokenListener {
    fun onTokenRefreshed(refreshResult: RefreshResult)

    fun onTokenRefreshFailed(refreshResult: RefreshResult)

    fun onTokenCleared()
}
