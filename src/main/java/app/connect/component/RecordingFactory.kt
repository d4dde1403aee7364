/*
 * Builds a RefreshPolicyHandler from four providers plus one endpoint flag. The providers are
 * typed Any and cast inside get(), so a wrong type throws ClassCastException there. Each call
 * fetches all four dependencies again, in the order recording manager, disaster recovery, client
 * config, login controller, and only then reads the flag.
 */
package app.connect.component

import com.fortcollins.tv.platform.R
import app.flags.FeatureOverrides
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.dr.DisasterRecoveryManager
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RefreshPolicyHandler
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import javax.inject.Provider

class RecordingFactory(
	private val module: Any,
	private val recordingManagerProvider: Any,
	private val disasterRecoveryProvider: Any,
	private val clientConfigProvider: Any,
	private val loginControllerProvider: Any
) : Provider<Any> {

	override fun get(): Any {
		val recordingManager = (recordingManagerProvider as Provider<*>).get() as RecordingManager
		val disasterRecoveryManager = (disasterRecoveryProvider as Provider<*>).get() as DisasterRecoveryManager
		val clientConfig = (clientConfigProvider as Provider<*>).get() as ClientConfig
		val loginController = (loginControllerProvider as Provider<*>).get() as LoginController
		// The override is looked up, but the endpoint choice comes from the client config
		FeatureOverrides.getBooleanPref(R.string.pref_recording_endpoint_v5_3_overrides_enabled)
		// The flag comes from ServiceAccessor.getClientConfig(), a separate lookup from the
		// clientConfig fetched above. It is passed to the handler as a plain Boolean value.
		val useV53Endpoint = ServiceAccessor.getClientConfig().getBoolean("use_recording_endpoint_v5_3")
		return RefreshPolicyHandler(
			recordingManager,
			disasterRecoveryManager,
			clientConfig,
			useV53Endpoint,
			loginController
		)
	}
}
