/*
 * Builds an IpLocationManager from six injected providers plus two values taken from AppManager
 * statics. The providers are read first, in constructor order. The DMA service and the lifecycle
 * are then fetched at call time, so AppManager's main controller must already be set up before
 * get() runs.
 */
package app.connect.component

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.location.IpLocationManager
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.platform.core.rest.DmaServiceApi
import javax.inject.Provider

class IpLocationFactory(
	private val module: AppModule,
	private val contextProvider: Provider<Context>,
	private val deviceInfoProvider: Provider<DeviceInfo>,
	private val locationCheckerProvider: Provider<LocationChecker>,
	private val clientConfigProvider: Provider<ClientConfig>,
	private val profileManagerProvider: Provider<ProfileManager>,
	private val loginControllerProvider: Provider<LoginController>
) : Provider<Any> {

	override fun get(): Any {
		val context = contextProvider.get()
		val deviceInfo = deviceInfoProvider.get()
		val locationChecker = locationCheckerProvider.get()
		val clientConfig = clientConfigProvider.get()
		val profileManager = profileManagerProvider.get()
		val loginController = loginControllerProvider.get()
		// The DMA service comes from the main controller's REST connector rather than from an
		// injected provider; a null service throws NullPointerException through !!.
		return IpLocationManager(
			context,
			deviceInfo,
			locationChecker,
			clientConfig,
			profileManager,
			AppManager.getMainController().getRestConnector().getNewService(DmaServiceApi::class.java)!!,
			AppManager.lifecycle,
			loginController
		)
	}
}
