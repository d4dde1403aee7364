/*
 * Tests two OkHttp helpers without a network. UrlLockInterceptor is checked by four concurrent
 * calls to one URL through a last interceptor that answers itself and counts overlapping calls.
 * GzipRequestBody is checked by compressing a small JSON body and inflating it back with okio.
 */
package app.http

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.GzipSource
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class HttpInterceptorsTest {

    @Test
    fun requestsForTheSameUrlRunOneAtATime() {
        // running counts calls inside the answering interceptor right now, and most keeps its
        // peak. A final value of 1 means no two calls ever overlapped.
        val running = AtomicInteger()
        val most = AtomicInteger()
        val client = OkHttpClient.Builder()
            .addInterceptor(UrlLockInterceptor())
            .addInterceptor { chain ->
                most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
                // The sleep keeps each call inside long enough for the other threads to enter, if
                // the lock let them.
                Thread.sleep(200)
                running.decrementAndGet()
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("".toResponseBody(null)).build()
            }.build()
        val pool = Executors.newFixedThreadPool(4)
        // The barrier releases all four threads together, so their calls start as close to the
        // same moment as possible.
        val start = CyclicBarrier(4)
        val calls = (0 until 4).map { pool.submit { start.await(); client.newCall(Request.Builder().url("http://mobi.test/a.json").build()).execute().close() } }
        calls.forEach { it.get(5, TimeUnit.SECONDS) }
        pool.shutdown()
        assertEquals(1, most.get())
    }

    @Test
    fun gzipBodyKeepsTheTypeAndInflatesToTheOriginal() {
        val json = """{"a":1}""".toRequestBody("application/json".toMediaType())
        val body = GzipRequestBody(json)
        val sink = Buffer()
        body.writeTo(sink)
        // -1 means the compressed length is not known before writing.
        assertEquals(-1L, body.contentLength())
        assertEquals(json.contentType(), body.contentType())
        assertEquals("""{"a":1}""", GzipSource(sink).buffer().readUtf8())
    }
}
