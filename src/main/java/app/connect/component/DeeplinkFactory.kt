/*
 * The index decides what the single upstream provider must supply. Index 0 turns a ClientConfig
 * into a DeeplinkValidator, and any other index turns a NetworkManager into an EchoIpChecker, with
 * a wrong type failing in get().
 */
package app.connect.component

import com.symerex.client.connect.core.deeplink.DeeplinkValidator
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import ipcheck.EchoIpChecker
import javax.inject.Provider

class DeeplinkFactory(
	private val module: AppModule,
	private val sourceProvider: Provider<*>,
	private val index: Int
) : Provider<Any> {

	override fun get(): Any {
		return when (index) {
			0 -> DeeplinkValidator(sourceProvider.get() as ClientConfig)
			else -> EchoIpChecker(sourceProvider.get() as NetworkManager)
		}
	}
}
