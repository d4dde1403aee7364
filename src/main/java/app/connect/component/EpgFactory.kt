/*
 * Assembles an EpgRepository from a context holder and six upstream providers. Every constructor
 * argument is typed Any and cast only when get() runs, so a mismatched provider fails with
 * ClassCastException at lookup, not when the factory is built. Each get() pulls fresh values from
 * every provider in argument order and returns a new repository.
 */
package app.connect.component

import android.content.Context
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.location.IpLocationManager
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.room.EPGRoomDatabase
import com.symerex.client.rest.GuideAPI
import javax.inject.Provider

class EpgFactory(
	private val module: Any,
	private val contextProvider: Any,
	private val guideApiProvider: Any,
	private val loginControllerProvider: Any,
	private val ipLocationManagerProvider: Any,
	private val epgDmaManagerProvider: Any,
	private val profileManagerProvider: Any,
	private val epgRoomDatabaseProvider: Any
) : Provider<Any> {

	override fun get(): Any {
		// Obtained but not used; the holder's context is passed instead
		(contextProvider as Provider<*>).get() as Context
		// module must be a ContextHolder; its context is the one the repository receives.
		return EpgRepository(
			(module as ContextHolder).context,
			(guideApiProvider as Provider<*>).get() as GuideAPI,
			(loginControllerProvider as Provider<*>).get() as LoginController,
			(ipLocationManagerProvider as Provider<*>).get() as IpLocationManager,
			(epgDmaManagerProvider as Provider<*>).get() as EpgDmaManager,
			(profileManagerProvider as Provider<*>).get() as ProfileManager,
			(epgRoomDatabaseProvider as Provider<*>).get() as EPGRoomDatabase
		)
	}
}
