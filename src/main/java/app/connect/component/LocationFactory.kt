/*
 * Returns, on each call, a new OperatorConfigLoader for index 0 or a LocationChecker for any other
 * index, both built from the same Context provider.
 */
package app.connect.component

import android.content.Context
import com.symerex.client.connect.core.location.LocationChecker
import javax.inject.Provider
import app.operator2.OperatorConfigLoader

class LocationFactory(
	private val module: AppModule,
	private val contextProvider: Provider<*>,
	private val index: Int
) : Provider<Any> {

	override fun get(): Any {
		return when (index) {
			0 -> OperatorConfigLoader(contextProvider.get() as Context)
			else -> LocationChecker(contextProvider.get() as Context)
		}
	}
}
