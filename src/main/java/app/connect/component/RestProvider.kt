/*
 * Index 0 returns a MobiRestConnector fixed to http on port 80 at the secure host, without
 * consulting the HTTP override. Any other index returns the override-driven settings from
 * provideHttpSettings.
 */
package app.connect.component

import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.connect.core.util.OperatorConfig
import javax.inject.Provider

class RestProvider(private val module: RestClientModule, private val index: Int) : Provider<Any> {

	override fun get(): Any = when (index) {
		0 -> {
			val settings = RestClientModule.createSettings(
				80,
				"http",
				OperatorConfig.getSecureHost()
			)
			MobiRestConnector(settings)
		}
		else -> {
			val settings = RestClientModule.provideHttpSettings()
			java.util.Objects.requireNonNull(settings)
			settings
		}
	}
}
