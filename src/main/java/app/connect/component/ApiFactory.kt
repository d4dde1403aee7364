/*
 * Builds one of two network objects from a single upstream provider, chosen by the fixed index.
 * Index 0 turns a MobiRestConnector into an AggregatorTileRepository, and any other index wraps a
 * GuideAPI in NetworkConstants, with a new object built on each get().
 */
package app.connect.component

import app.aggregator.AggregatorTileRepository
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.networks.NetworkConstants
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import javax.inject.Provider

class ApiFactory(
	private val module: ContextHolder,
	private val sourceProvider: Provider<*>,
	private val index: Int
) : Provider<Any> {

	override fun get(): Any = when (index) {
		0 -> {
			val connector = sourceProvider.get() as MobiRestConnector
			AggregatorTileRepository(connector.getNewService(AggregatorAPI::class.java))
		}
		else -> NetworkConstants(sourceProvider.get() as GuideAPI)
	}
}
