/*
 * Sends an already-filled Buffer as a request body, so its length is known in advance. The content
 * type comes from the wrapped gzip body. Each write sends a snapshot of the buffer without
 * consuming it, so the body can be written again.
 */
package app.http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import java.io.IOException

internal class BufferedRequestBody(body: GzipRequestBody, private val buffer: Buffer) : RequestBody() {

    private val body: RequestBody = body

    override fun contentLength(): Long {
        return buffer.size
    }

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        sink.write(buffer.snapshot())
    }
}
