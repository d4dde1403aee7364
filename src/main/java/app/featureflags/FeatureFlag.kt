package app.featureflags

import kotlin.reflect.KProperty

/**
 * @param flagKey Unique key for this feature flag.
 * @param defaultValue – Fallback value if no remote config is defined.
 * @param secondaryOverride
 *   If not provided: the remote flag is used when it exists, otherwise the default value.
 *   If you provide a function: returns `true` to allow the remote flag to be evaluated, `false` to short-circuit to `false`.
 * @param primaryOverride If not provided flag value will be based on the "secondaryOverride", the remote flag or default value, if provided then this will
 * determine the value of the flag.
 **/
@Suppress("ktlint")
class FeatureFlag(
    private val flagKey: String,
    private val defaultValue: Boolean,
    private val secondaryOverride: (() -> Boolean)? = null,
    private val primaryOverride: (() -> Boolean?)? = null,
) {
    /**
     * The first computed value is cached per key until loadFlags runs again, so later changes to
     * an override's result are not seen.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        FeatureFlagStore.flagCache[flagKey]?.let { return it }

        // Fails fast when loadFlags has not run, and only on a cache miss.
        val remote = FeatureFlagStore.remoteFlags
            ?: error("FeatureFlags not initialized, make sure they are initialized in your application class")

        // A non-null primaryOverride wins outright; a secondaryOverride returning false forces
        // false before the remote value is read.
        val enabled = primaryOverride?.invoke() ?: when {
            secondaryOverride?.invoke() == false -> false
            remote.has(flagKey) -> remote.get(flagKey).asBoolean
            else -> defaultValue
        }

        FeatureFlagStore.flagCache[flagKey] = enabled
        return enabled
    }
}
