/*
 * Loads feature-flag JSON, from an override string or the bundled asset, into remoteFlags, which
 * FeatureFlag reads and caches results from in flagCache. FeatureFlag throws until loadFlags has
 * run once.
 */
package app.featureflags

import android.content.res.AssetManager

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

@Suppress("ktlint")
internal object FeatureFlagStore {
    var remoteFlags: JsonObject? = null
        private set

    val flagCache = ConcurrentHashMap<String, Boolean>()

    fun loadFlags(manager: AppManager, jsonOverride: String? = null) {
        // An override skips the asset. Missing assets or an IOException fall back to an empty
        // object, so every flag uses its default.
        val json = jsonOverride ?: try {
            manager.getAssets()?.open("feature_flags.json", AssetManager.ACCESS_BUFFER)?.bufferedReader()?.use { it.readText() }
                ?: "{}"
        } catch (_: IOException) { "{}" }

        remoteFlags = Gson().fromJson(json, JsonObject::class.java)
        // Cleared so values resolved against older JSON are recomputed.
        flagCache.clear()
        FeatureFlags.enabledOverride = true
    }
}
