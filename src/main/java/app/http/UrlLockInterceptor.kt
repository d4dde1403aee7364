package app.http

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Simple interceptor that will allow requests with the same url to be queued up.
 */
class UrlLockInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url
        // Requests for an equal URL share one lock, so they run one at a time in this process.
        val lock = url.let(::lockFor)

        lock.lock()
        try {
            return chain.proceed(chain.request())
        } finally {
            synchronized(locksByUrl) {
                // The entry is removed only once no other caller holds or waits for the same lock.
                val users = usersByUrl.getValue(url) - 1
                if (users == 0) {
                    usersByUrl.remove(url)
                    locksByUrl.remove(url)
                } else {
                    usersByUrl[url] = users
                }
            }
            lock.unlock()
        }
    }

    companion object {

        private val locksByUrl = mutableMapOf<HttpUrl, Lock>()

        private val usersByUrl = mutableMapOf<HttpUrl, Int>()

        private fun lockFor(url: HttpUrl) =
            synchronized(locksByUrl) {
                usersByUrl[url] = (usersByUrl[url] ?: 0) + 1
                locksByUrl.getOrPut(url) { ReentrantLock() }
            }
    }
}
