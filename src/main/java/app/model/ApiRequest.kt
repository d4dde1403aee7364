package app.model

import com.google.firebase.crashlytics.internal.network.HttpMethod
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.d_2
import okhttp3.q_2
import okhttp3.s_2
import okhttp3.t_2
import okhttp3.u_2
import okhttp3.v_2
import okhttp3.z_2
import sj.ByteUtils

class ApiRequest(
    val method: HttpMethod,
    val url: String,
    val queryParams: Map<String, String>,
) {
    val formFields = HashMap<String, String>()
    var multipartBuilder: t_2.a_2? = null

    /**
     * Blocks the calling thread until the response arrives; run it off the main thread.
     */
    @Throws(IOException::class)
    fun execute(): HttpResult {
        val builder = v_2.a_2()
        val cacheControl = d_2.a_2()
        // Flags the cache-control setting before it is applied to the request.
        cacheControl.a = true
        builder.c(cacheControl.a())

        val parsedUrl: q_2? = try {
            val urlBuilder = q_2.a_2()
            urlBuilder.f(null, url)
            urlBuilder.c()
        } catch (e: IllegalArgumentException) {
            null
        }
        // A malformed URL makes the parse return null, and this line then throws
        // NullPointerException instead of IllegalArgumentException.
        val urlBuilder = parsedUrl!!.f()
        for ((key, value) in queryParams) {
            urlBuilder.a(key, value)
        }
        builder.a = urlBuilder.c()

        // Entries added through addHeader are sent as request headers, not as body fields.
        for ((key, value) in formFields) {
            builder.d(key, value)
        }
        // Without any form or file part the request has no body.
        val body = if (multipartBuilder == null) {
            null
        } else {
            multipartBuilder!!.a()
        }
        builder.e(method.name, body)
        val request = builder.b()
        val response = HTTP_CLIENT.a(request).execute()
        val responseBody = response.r
        val content = if (responseBody != null) {
            responseBody.string()
        } else {
            null
        }
        // Returns the response code, the body text or null, and the response headers.
        return HttpResult(response.e, content, response.q)
    }

    fun addHeader(key: String, value: String) {
        formFields.put(key, value)
    }

    /**
     * The multipart builder is created on first use, so later parts go into the same body.
     */
    fun addFormField(key: String, value: String) {
        if (multipartBuilder == null) {
            multipartBuilder = t_2.a_2()
            multipartBuilder!!.b(t_2.f)
        }
        val partBuilder = multipartBuilder!!
        val body = z_2.a_2.a(value, null)
        val part = t_2.c_2.a_2.b(key, null, body)
        partBuilder.c.add(part)
        multipartBuilder = partBuilder
    }

    fun addFilePart(key: String, fileName: String, file: File) {
        // Files are sent as generic binary data no matter what the file name is.
        val mediaType = s_2.a_2.b("application/octet-stream")
        val body = z_2.create(mediaType, file)
        if (multipartBuilder == null) {
            multipartBuilder = t_2.a_2()
            multipartBuilder!!.b(t_2.f)
        }
        val partBuilder = multipartBuilder!!
        val part = t_2.c_2.a_2.b(key, fileName, body)
        partBuilder.c.add(part)
        multipartBuilder = partBuilder
    }

    companion object {
        val HTTP_CLIENT: u_2

        // Shared client with a 10 second timeout
        init {
            val builder = u_2.a_2(u_2())
            // A shared client avoids creating a new connection pool for every request.
            builder.x = ByteUtils.durationMillis(10000L, TimeUnit.MILLISECONDS)
            HTTP_CLIENT = u_2(builder)
        }
    }
}
