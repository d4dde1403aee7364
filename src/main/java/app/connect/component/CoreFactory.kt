/*
 * Returns a new core object on each call, picked by index: 0 gives a polling manager, 1 checks the
 * app context type and then gives an empty recording database, 2 gives an EncodedMessage, and any
 * other index gives a TransformHolder.
 */
package app.connect.component

import app.codec.TransformHolder
import app.recording.placeholder.EmptyRecordingDatabase
import com.symerex.client.connect.core.AppManager
import app.cachebuster.CacheBusterPollingManager
import javax.inject.Provider

class CoreFactory(
	private val module: AppModule,
	private val index: Int
) : Provider<Any> {

	override fun get(): Any {
		return when (index) {
			0 -> CacheBusterPollingManager()
			1 -> {
				// The application context must be the AppManager
				AppManager.appContext as AppManager
				EmptyRecordingDatabase()
			}
			2 -> EncodedMessage()
			else -> TransformHolder()
		}
	}
}
