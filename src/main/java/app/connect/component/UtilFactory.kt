/*
 * Returns a utility object by index: 0 gives a new RemoteClientConfig, 1 a DeviceInfo over the
 * module's AppManager, 2 a new NetworkManager, and any other index gives
 * AppPreferences.getInstance().
 */
package app.connect.component

import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.clientconfig.RemoteClientConfig
import javax.inject.Provider

class UtilFactory(
	private val module: AppModule,
	private val index: Int
) : Provider<Any> {

	override fun get(): Any {
		return when (index) {
			0 -> RemoteClientConfig()
			1 -> DeviceInfo(module.appManager)
			2 -> NetworkManager()
			else -> AppPreferences.getInstance()
		}
	}
}
