/*
 * Reads operator host and auth configuration from JSON files in a fixed vendor directory, through
 * the asset loader held by imageLoader. The host config is read once and cached in hostConfig, and
 * later calls return the cached value; a null result is tried again on the next call. The auth
 * config is read fresh on every call, and only once a host config is present, so loadHostConfig
 * must succeed before loadAuthConfig returns anything.
 */
package app.operator2

import android.content.Context
import com.symerex.client.connect.core.assets.AssetLoader
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.operator.data.OperatorAuthConfig
import com.symerex.client.connect.core.operator.data.OperatorHostConfig
import java.io.File

class OperatorConfigLoader(context: Context) {

    val imageLoader: OperatorImageLoader = context.let {
        val loader = AssetLoader(it)
        OperatorImageLoader(loader)
    }

    var hostConfig: OperatorHostConfig? = null

    fun loadAuthConfig(): OperatorAuthConfig? {
        // No auth config if no host config
        if (!hasHostConfig()) {
            return null
        }

        val authConfigFile = File(File("/data/vendor/mobi/" + "chameleon/assets"), "auth_config.json")
        val config = imageLoader.loader.loadJsonFile(authConfigFile, OperatorAuthConfig::class.java) as OperatorAuthConfig?
        EventHub.getInstance().debug("OperatorConfig", "Loaded Auth Config")
        return config
    }

    fun loadHostConfig(): OperatorHostConfig? {
        if (hostConfig == null) {
            val hostConfigFile = File(File("/data/vendor/mobi/" + "chameleon"), "host_config.json")
            hostConfig = imageLoader.loader.loadJsonFile(hostConfigFile, OperatorHostConfig::class.java) as OperatorHostConfig?
            EventHub.getInstance().debug("OperatorConfig", "Loaded Host Config: $hostConfig")
        }
        return hostConfig
    }

    fun hasHostConfig(): Boolean {
        return hostConfig != null
    }
}
