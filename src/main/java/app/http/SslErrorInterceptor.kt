/*
 * Lets requests proceed unchanged. When proceeding throws an SSLException, including a handshake
 * failure, it publishes an SSL ErrorEvent whose subcode depends on the exception's cause chain,
 * then rethrows the same exception. Other exceptions are rethrown without any report.
 */
package app.http

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.util.StringUtils
import app.errors.ErrorCodeBuilder
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import java.security.cert.CertificateExpiredException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * This interceptor passes along all requests and callbacks through
 * untouched, but will generate an ErrorEvent if it gets an SSL exception.
 */
class SslErrorInterceptor : Interceptor {

    @Throws(Exception::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        return try {
            chain.proceed(request)
        } catch (e: Exception) {
            if (e is SSLHandshakeException || e is SSLException) {
                // The subcode follows the cause chain. It is 4 for CertificateException, then
                // CertPathValidatorException, then CertificateExpiredException. It is 3 when the
                // validator exception has any other cause or none. It is 2 in every other case,
                // including a CertificateException with no cause of its own.
                if (e.cause is CertificateException) {
                    e.cause?.cause?.let { causeCause ->
                        when (causeCause) {
                            is CertPathValidatorException -> {
                                when (causeCause.cause) {
                                    is CertificateExpiredException -> {
                                        // For an expired certificate, the reported message is the
                                        // expiry exception's message, not the outer SSL
                                        // exception's.
                                        reportSslError(4, causeCause.cause?.message)
                                    }
                                    else -> {
                                        // The validator's own message is reported here, whereas
                                        // subcode 2 reports the outer exception's message.
                                        reportSslError(3, causeCause.message)
                                    }
                                }
                            }
                            else -> reportSslError(2, e.message)
                        }
                    } ?: reportSslError(2, e.message)
                } else {
                    reportSslError(2, e.message)
                }
            }
            // Rethrowing after reporting means callers still see the original failure, and the
            // report never replaces it.
            throw e // rethrow
        }
    }

    companion object {

        /**
         * Builds the error code from an ErrorCodeBuilder for "SSL" with the given subcode. Both
         * the code and the message become "NA" when they fail StringUtils.isNotEmpty, and the code
         * also becomes "NA" when describe() returns null. The event is tagged with EventHub's
         * current content.
         */
        private fun reportSslError(code: Int, message: String?) {
            val errorInfo = ErrorCodeBuilder("SSL").apply {
                subcode = code
            }

            val errorCode = errorInfo.describe()?.takeIf(StringUtils::isNotEmpty) ?: "NA"
            val errorDetails: String =
                if (StringUtils.isNotEmpty(message)) message!! else "NA"
            EventHub.getInstance().publish(
                ErrorEvent(
                    "SSL Certificate Error",
                    errorDetails,
                    "SSL Error",
                    errorCode,
                    EventHub.getInstance().currentContent
                )
            )
        }
    }
}
