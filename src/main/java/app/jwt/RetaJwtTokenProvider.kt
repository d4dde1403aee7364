/*
 * Builds a signed JWT for a pub/sub client from a key/value configuration. generateToken calls
 * loadConfig first; loadConfig fills config from an operator-specific encrypted file or from a
 * bundled raw resource. generateToken then reads private_key, private_key_id and client_email from
 * config. It signs the base64url header and payload with an RSA key and returns the three-part
 * token, or an empty string when anything is missing or throws. config stays in place between
 * calls, so a later call reads the bundled resource again only if config is still null or empty.
 */
package app.jwt

import android.content.Context
import android.util.Base64
import androidx.appcompat.widget.j_2
import app.connect.component.ConnectComponentImpl
import jwt.JwtPayload as JwtClaims
import jwt.JwtHeader
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.ServerClock
import com.torvatro.kmm.reta.api.JwtTokenProvider
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringReader
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import reta.logging.RetaLogger

class RetaJwtTokenProvider(private val context: Context, private val logger: RetaLogger?) : JwtTokenProvider {

    /**
     * Filled by loadConfig; generateToken reads "private_key", "private_key_id" and "client_email"
     * from it.
     */
    var config: Map<String, String>? = null

    override fun generateToken(): String {
        try {
            loadConfig()
            val privateKey: PrivateKey? = parsePrivateKey()
            // If private_key_id or client_email is missing, the value here stays null and the
            // method falls through to return an empty string.
            val header = config?.get("private_key_id")?.let { JwtHeader(it) }
            val payload = config?.get("client_email")?.let {
                // Converts milliseconds to whole seconds and sets expiry 3600 seconds later; a
                // clock reading of 5000 ms gives 5 and 3605.
                val now = (ServerClock.getInstance().currentTimeMillis() / 1000)
                JwtClaims(it, now, now + 3600)
            }

            if (privateKey != null && header != null && payload != null) {
                // The header and payload are each encoded as URL-safe base64 with no padding and
                // no line breaks, as compact JWTs require.
                val headerString = Json.encodeToString(header).toByteArray(Charsets.UTF_8)
                    .let {
                        Base64.encodeToString(
                            it,
                            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                        )
                    }
                val payloadString = Json.encodeToString(payload).toByteArray(Charsets.UTF_8)
                    .let {
                        Base64.encodeToString(
                            it,
                            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                        )
                    }

                // The signature covers exactly this "header.payload" string, so the encoding steps
                // above must not change after signing.
                val combinedToken = "$headerString.$payloadString"

                val signature = Signature.getInstance("SHA256withRSA").apply {
                    initSign(privateKey)
                    update(combinedToken.toByteArray(Charsets.UTF_8))
                }.sign().let {
                    Base64.encodeToString(
                        it,
                        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                    )
                }

                return "$combinedToken.$signature"
            }
        } catch (e: Exception) {
            logger?.errorMessage("RetaJwtTokenProvider", "Exception while generating JWT $e")
        }
        // Reached on any missing piece and on any exception, including ones thrown inside
        // loadConfig.
        return ""
    }

    private fun parsePrivateKey(): PrivateKey? {
        config?.get("private_key")?.let {
            try {
                // Drops the PEM BEGIN/END lines, which contain "PRIVATE KEY", and joins the base64
                // body into one string. That body is decoded as PKCS#8 into an RSA key, and null
                // is returned on failure.
                val privateKeyPEM =
                    StringReader(it).readLines().filter { o -> !o.contains("PRIVATE KEY") }
                        .joinToString("")
                val encoded = Base64.decode(privateKeyPEM, Base64.DEFAULT)
                val keySpec = PKCS8EncodedKeySpec(encoded)
                return KeyFactory.getInstance("RSA").generatePrivate(keySpec)
            } catch (e: Exception) {
                logger?.errorMessage(
                    "RetaPubSubKeyGenerator",
                    "Exception while generating private key $e"
                )
            }
        }
        return null
    }

    fun loadConfig() {
        // For chameleon operators, this branch reads the encrypted configuration only when the
        // tracker has host config, and it replaces config only if j_2.M returns a non-null value.
        if (ClientUtils.isChameleonOperator) {
            val tracker = (AppManager.appDependencies as ConnectComponentImpl).analyticsTracker
            var ffConfigValue: String? = null
            if (tracker.hasHostConfig()) {
                var rawContent =
                    tracker.imageLoader.loader.loadFileAsString("pubsub_client_configuration.encrypted") ?: ""
                // Slashes become dashes, so "a/b" becomes "a-b"; a NullPointerException on the way
                // gives an empty version.
                var productVersion = try {
                    (AppManager.appDependencies as ConnectComponentImpl).restSettingsProvider?.get()
                        ?.carrierProductVersion?.replace("/", "-") ?: ""
                } catch (e: NullPointerException) {
                    ""
                }
                ffConfigValue = j_2.M(rawContent, productVersion)
            }
            ffConfigValue?.let {
                config = Gson().fromJson(
                    it,
                    Map::class.java
                ) as Map<String, String>
            }
        }

        // Falls back to the bundled resource whenever no entries were loaded above; if the
        // resource is missing, getIdentifier gives 0 and openRawResource throws.
        if (config === null || config.isNullOrEmpty()) {
            val content = context.resources.openRawResource(
                context.resources.getIdentifier(
                    "pubsub_client_configuration",
                    "raw",
                    context.packageName
                )
            ).let { BufferedReader(InputStreamReader(it)) }.readLines()
                .joinToString("\n")
            var productVersion = try {
                (AppManager.appDependencies as ConnectComponentImpl).restSettingsProvider?.get()
                    ?.carrierProductVersion?.replace("/", "-") ?: ""
            } catch (e: NullPointerException) {
                ""
            }
            // A decoding failure propagates to the caller, and generateToken catches it and
            // returns an empty string.
            val fileContent = j_2.M(content, productVersion) ?: ""
            config = Json.decodeFromString(fileContent)
        }

        EventHub.getInstance()
            .debug("RetaJwtTokenProvider", ("Pubsub configuration.... "))


        // Logs every entry except the two private-key fields, so the key material stays out of the
        // debug log.
        config?.forEach { (key, value) ->
            if (key != "private_key_id" && key != "private_key") {
                EventHub.getInstance().debug("RetaJwtTokenProvider", ("$key : $value"))
            }
        }
    }
}
