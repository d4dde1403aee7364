package app.http

import com.symerex.client.connect.core.util.NetworkManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class NetworkInterceptor(private val networkManager: NetworkManager) : Interceptor {

    /**
     * This interceptor detects the add hoc connect status. Whenever any http request passing
     * this interceptor has a network response, we set the network connected to true.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalResponse = chain.proceed(request)
        // networkResponse is null for responses served purely from the OkHttp cache, which proves
        // nothing about connectivity.
        if (originalResponse.networkResponse != null) {
            networkManager.setConnected(true)
        }
        return originalResponse
    }
}
