package app.connect.component

import app.recording.placeholder.PlaceholderRecordingClient
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.NoOpCorePresenter
import com.symerex.client.connect.core.log.RetaProxy
import javax.inject.Provider

class LogFactory(
	private val module: AppModule,
	private val index: Int
) : Provider<Any> {

	/**
	 * Index 0 and 1 check the application context first; any other index yields a RetaProxy.
	 */
	override fun get(): Any {
		return when (index) {
			0 -> {
				// The application context must be the AppManager
				AppManager.appContext as AppManager
				PlaceholderRecordingClient()
			}
			1 -> {
				// The application context must be the AppManager
				AppManager.appContext as AppManager
				NoOpCorePresenter()
			}
			else -> RetaProxy()
		}
	}
}
