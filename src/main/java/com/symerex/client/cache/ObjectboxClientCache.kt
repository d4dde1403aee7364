/*
 * Caches HTTP response bodies, headers and status messages in an ObjectBox store, keyed by the MD5
 * hex digest of the request URL. Every database operation runs on a two-thread pool;
 * getCachedResponse and clear block until their task finishes, while storeResponse and
 * removeOldEntries return at once. Freshness compares each stored receive time against the TTL,
 * both when reading and when purging.
 */
package com.symerex.client.cache

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.google.android.gms.common.util.concurrent.NamedThreadFactory
import io.objectbox.kotlin.boxFor
import io.objectbox.query.QueryBuilder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.ByteString.Companion.encodeUtf8

/**
 * Simple OkHttp based caching solution
 */
class ObjectboxClientCache(context: Context, ttlSeconds: Int) : ClientCache {

    /**
     * For example 300 seconds becomes 300000 ms, the age limit for both reads and purges.
     */
    private val ttlMillis = TimeUnit.SECONDS.toMillis(ttlSeconds.toLong())
    private val store = MyObjectBox.builder()
        .name("client-cache")
        .androidContext(context)
        .build()
    private val entryBox = store.boxFor<ClientCacheEntry>()
    private val executor = Executors.newFixedThreadPool(2, NamedThreadFactory(ClientCache::class.java.simpleName))

    @WorkerThread
    override fun removeOldEntries() {
        executor.submit {
            // With a current time of 1000000 ms and a TTL of 300000, entries stamped before 700000
            // are deleted.
            val cutoffTimestamp = System.currentTimeMillis() - ttlMillis
            val removed =
                entryBox.query().less(ClientCacheEntry_.timestamp, cutoffTimestamp).build().remove()
            Log.d(TAG, "Deleting older than $cutoffTimestamp. Total removed: $removed")
        }
    }

    @WorkerThread
    override fun storeResponse(body: String, response: Response) {
        executor.submit {
            // The full URL, query included, is hashed, so any differing character gives a
            // different key.
            val key = response.request.url.toString().encodeUtf8().md5().hex()
            // Doing lookup and put in one transaction keeps the two pool threads from adding two
            // rows for one key; reusing the found id overwrites that row, while id 0 makes
            // ObjectBox assign a new one.
            store.runInTx {
                val existingIds = entryBox.query().equal(ClientCacheEntry_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findIds()
                val id = if (existingIds.isEmpty()) {
                    0L
                } else {
                    existingIds[0]
                }
                entryBox.put(
                    ClientCacheEntry(
                        id = id,
                        key = key,
                        timestamp = response.receivedResponseAtMillis,
                        body = body,
                        header = response.headers.toString(),
                        message = response.message
                    )
                )
            }
        }
    }

    @WorkerThread
    override fun getCachedResponse(originalResponse: Response): Response? {
        return executor.submit<Response?> {
            val key = originalResponse.request.url.toString().encodeUtf8().md5().hex()
            val cachedEntry =
                entryBox.query().equal(ClientCacheEntry_.key, key, QueryBuilder.StringOrder.CASE_SENSITIVE).greater(ClientCacheEntry_.timestamp, originalResponse.receivedResponseAtMillis - ttlMillis).build().findFirst()
            if (cachedEntry != null) {
                val headerBuilder = Headers.Builder()
                // The header text holds one name-colon-value line per header, so empty pieces such
                // as the one after the final newline are skipped.
                val headers = cachedEntry.header.split(NEWLINE_REGEX)
                headers.forEach { header ->
                    if (header.isNotEmpty()) {
                        val colonIndex = header.indexOf(':')
                        if (colonIndex == -1) {
                            // Thrown inside the task, this reaches the caller wrapped in an
                            // ExecutionException from get().
                            throw IllegalArgumentException("Unexpected header: $header")
                        } else {
                            val name = header.substring(0, colonIndex).trim()
                            val value = header.substring(colonIndex + 1)
                            headerBuilder.add(name, value)
                        }
                    }
                }

                // Lays the cached data over the original response, forcing code 200, dropping its
                // network response and keeping the original body's content type.
                originalResponse.newBuilder()
                    .code(200)
                    .message(cachedEntry.message)
                    .headers(headerBuilder.build())
                    .receivedResponseAtMillis(cachedEntry.timestamp)
                    .networkResponse(null)
                    .body(cachedEntry.body.toResponseBody(originalResponse.body?.contentType()))
                    .build()
            } else {
                null
            }
        }.get()
    }

    @WorkerThread
    override fun clear() {
        executor.submit {
            Log.d(TAG, "Deleting all entries from client cache")
            entryBox.removeAll()
        }.get()
    }

    companion object {
        const val TAG = "ClientCache"
        private val NEWLINE_REGEX = "\n".toRegex(RegexOption.LITERAL)
    }
}
