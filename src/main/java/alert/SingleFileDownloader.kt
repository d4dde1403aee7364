package alert

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.DeviceUtils
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.Callable

/**
 * Callable for downloading a single file from a given url.  On a success, will return the file that was downloaded;
 * on an unsuccessful response, will return null; on an I/O failure, will throw an exception instead.
 *
 * @param clientHolder holder of the http client used for the download
 * @param destination  the destination directory
 * @param url          the url
 */
class SingleFileDownloader(private val clientHolder: HttpClientHolder, private val destination: File, private val url: URL ) : Callable<File?>{
    /**
     * The destination directory is created if absent. Failing to create it throws instead of
     * returning null.
     */
    @Throws(IOException::class)
    override fun call(): File? {
        if (!destination.exists() && !destination.mkdirs()) {
            EventHub.getInstance().error(LOG_TAG, "failed to download file at url {}, could not make destination directory: {}", url, destination.toString())
            throw IOException("Could not make destination directory!")
        }

        // Every download goes to the same fixed file name, so each call overwrites the previous
        // file in that directory.
        val destinationFile = destination.toString() + File.separator + "EAS_ALERT.wav"
        //build the request
        val urlString = url.toString()
        val requestBuilder = Request.Builder()
        // toHttpUrl throws IllegalArgumentException for a URL OkHttp cannot parse, and that
        // exception is not caught below.
        requestBuilder.url(urlString.toHttpUrl())
        val request = requestBuilder.build()

        //make the call; if the call errors, fail!
        val response = clientHolder.httpClient.newCall(request)
        try {
            // use closes the response on every path, including the early return.
            response.execute().use { res ->
                if (res.body != null && res.isSuccessful) {
                    //save the file!
                    val file_is = res.body!!.byteStream()
                    val fos = FileOutputStream(destinationFile)
                    try {
                        val buf = ByteArray(1024)
                        var len: Int
                        // Copies in 1 KiB chunks until the stream reports end of data (-1).
                        while ((file_is.read(buf).also { len = it }) != -1) {
                            fos.write(buf, 0, len)
                        }
                    } finally {
                        // Closed on every path, including an exception during the copy.
                        fos.close()
                    }

                    return File(destinationFile)
                }
            }
        } catch (e: IOException) {
            EventHub.getInstance().error(LOG_TAG, "Failed to download file at url {} due to exception {}", url, e)
            EventHub.getInstance().error(LOG_TAG, DeviceUtils.stackTraceOf(e))
            // Logged and rethrown so the caller still sees the I/O failure.
            throw e
        }

        // Reached for a non-2xx status or a missing body.
        return null
    }

    companion object {
        private const val LOG_TAG : String = "SingleFileDownloader"
    }
}
