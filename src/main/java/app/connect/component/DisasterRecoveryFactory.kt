/*
 * Builds, by index, either a DisasterRecoveryManager over a ProfileManager (index 0) or a
 * recordings database backed by an ObjectBox store (any other index).
 */
package app.connect.component

import android.content.Context
import com.symerex.client.connect.core.dr.DisasterRecoveryManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.MyObjectBox
import app.recording.db.RecordingDatabase
import io.objectbox.BoxStore
import javax.inject.Provider

class DisasterRecoveryFactory(
	private val module: AppModule,
	private val sourceProvider: Provider<*>,
	private val index: Int
) : Provider<Any> {

	override fun get(): Any {
		return when (index) {
			0 -> DisasterRecoveryManager(sourceProvider.get() as ProfileManager)
			else -> {
				val context = sourceProvider.get() as Context
				// Each call opens a new BoxStore named recordings bound to the supplied Context.
				// For this branch the upstream provider must hand out a Context, not a
				// ProfileManager.
				val store: BoxStore = MyObjectBox.builder()
					.name("recordings")
					.androidContext(context)
					.build()
				RecordingDatabase(store)
			}
		}
	}
}
