/*
 * Compresses another request body while writing it. writeTo streams the wrapped body through a
 * GzipSink into the given sink. The length is reported as -1 (unknown), and the content type comes
 * from the wrapped body.
 */
package app.http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer
import java.io.IOException

internal class GzipRequestBody(private val body: RequestBody?) : RequestBody() {

    override fun contentLength(): Long {
        return -1 // We don't know the compressed length in advance!
    }

    override fun contentType(): MediaType? {
        return body?.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val gzipSink = GzipSink(sink)
        val bufferedSink = gzipSink.buffer()
        body?.writeTo(bufferedSink)
        // Closing writes the remaining compressed data and the gzip trailer. Without it the output
        // would be truncated.
        bufferedSink.close()
    }
}
