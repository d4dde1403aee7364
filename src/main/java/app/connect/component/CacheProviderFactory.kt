/*
 * Creates cache-related objects by index: 0 builds an ObjectBox client cache, and any other index
 * builds an OttAppProvider, each time get() is called.
 */
package app.connect.component

import android.content.Context
import com.symerex.client.cache.ObjectboxClientCache
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import javax.inject.Provider

class CacheProviderFactory(
	private val module: AppModule,
	private val contextProvider: Provider<*>,
	private val configProvider: Provider<*>,
	private val index: Int
) : Provider<Any> {

	override fun get(): Any {
		// contextProvider must yield a Context for index 0 but a ProfileManager for other indices,
		// while configProvider yields a ClientConfig for both. A wrong type throws
		// ClassCastException here.
		return when (index) {
			0 -> {
				val context = contextProvider.get() as Context
				val config = configProvider.get() as ClientConfig
				// The fail-open period is read from config on every call, so a config change
				// affects only caches built afterwards.
				ObjectboxClientCache(
					context,
					config.getInt("fail_open_api_cache_period_secs")
				)
			}
			else -> OttAppProvider(
				contextProvider.get() as ProfileManager,
				configProvider.get() as ClientConfig
			)
		}
	}
}
