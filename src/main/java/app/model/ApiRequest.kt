/*
 * Builds one HTTP request from a method, URL and query map, then runs it synchronously on a shared
 * OkHttp client with a call timeout. addHeader, addFormField and addFilePart must be called before
 * execute, which reads formFields and multipartBuilder once to assemble the request. Form fields
 * and file parts share one multipart form body that is created on first use; with neither, the
 * request has no body. The result carries the status code, body text and headers, and non-success
 * codes are returned rather than thrown.
 */
package app.model

import com.google.firebase.crashlytics.internal.network.HttpMethod
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ApiRequest(
    val method: HttpMethod,
    val url: String,
    val queryParams: Map<String, String>,
) {
    /**
     * Despite its name, this map holds headers, and a repeated key replaces the earlier value.
     */
    val formFields = HashMap<String, String>()
    var multipartBuilder: MultipartBody.Builder? = null

    @Throws(IOException::class)
    fun execute(): HttpResult {
        val builder = Request.Builder()
        val cacheControl = CacheControl.Builder()
        // Every request is sent no-cache, so a stored response is not reused without checking with
        // the server.
        cacheControl.noCache()
        builder.cacheControl(cacheControl.build())

        val parsedUrl: HttpUrl? = try {
            url.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        }
        // An unparsable url yields null above, so this line throws NullPointerException.
        val urlBuilder = parsedUrl!!.newBuilder()
        for ((key, value) in queryParams) {
            urlBuilder.addQueryParameter(key, value)
        }
        builder.url(urlBuilder.build())

        for ((key, value) in formFields) {
            builder.addHeader(key, value)
        }
        val body = if (multipartBuilder == null) {
            null
        } else {
            multipartBuilder!!.build()
        }
        // method.name is sent as the HTTP verb. OkHttp rejects a GET or HEAD that has a body, so
        // form or file parts need a method that allows one.
        builder.method(method.name, body)
        val request = builder.build()
        val response = HTTP_CLIENT.newCall(request).execute()
        val responseBody = response.body
        val content = if (responseBody != null) {
            // string() reads the whole body into memory and closes it.
            responseBody.string()
        } else {
            null
        }
        return HttpResult(response.code, content, response.headers)
    }

    fun addHeader(key: String, value: String) {
        formFields.put(key, value)
    }

    fun addFormField(key: String, value: String) {
        if (multipartBuilder == null) {
            multipartBuilder = MultipartBody.Builder()
            multipartBuilder!!.setType(MultipartBody.FORM)
        }
        val partBuilder = multipartBuilder!!
        // Text fields carry no content type of their own.
        val body = value.toRequestBody(null)
        val part = MultipartBody.Part.createFormData(key, null, body)
        partBuilder.addPart(part)
        multipartBuilder = partBuilder
    }

    fun addFilePart(key: String, fileName: String, file: File) {
        val mediaType = "application/octet-stream".toMediaType()
        val body = RequestBody.create(mediaType, file)
        if (multipartBuilder == null) {
            multipartBuilder = MultipartBody.Builder()
            multipartBuilder!!.setType(MultipartBody.FORM)
        }
        val partBuilder = multipartBuilder!!
        val part = MultipartBody.Part.createFormData(key, fileName, body)
        partBuilder.addPart(part)
        multipartBuilder = partBuilder
    }

    companion object {
        val HTTP_CLIENT: OkHttpClient

        // Shared client with a 10 second timeout
        init {
            val builder = OkHttpClient().newBuilder()
            builder.callTimeout(10000L, TimeUnit.MILLISECONDS)
            HTTP_CLIENT = builder.build()
        }
    }
}
