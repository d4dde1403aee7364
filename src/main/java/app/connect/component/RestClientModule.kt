/*
 * Builds the REST stack. createSettings makes endpoint settings whose carrierProductVersion is
 * recomputed on every read, and provideHttpSettings chooses plain HTTP or HTTPS for the secure
 * host from a feature override. createConnector wires DNS, caching and an ordered interceptor
 * chain into a MobiRestConnector. It reads the app's dependency graph through AppManager, so it
 * can only run once that graph exists.
 */
package app.connect.component

import android.content.Context
import com.fortcollins.tv.platform.R
import app.flags.FeatureOverrides
import app.http.DisasterRecoveryInterceptor
import app.http.FailOpenInterceptor
import app.http.FilteredDns
import app.http.ListParamNormalizer
import app.http.MockConfigInterceptor
import app.http.MockDisasterRecoveryInterceptor
import app.http.NetworkInterceptor
import app.http.RandomFailureInterceptor
import app.http.SslErrorInterceptor
import app.http.UrlLockInterceptor
import com.symerex.client.auth.AuthController
import com.symerex.client.cache.ClientCache
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.rest.retry.RetryInterceptor
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.rest.interceptors.AddDefaultRetryHeaderInterceptor
import javax.inject.Named

object RestClientModule {

	/**
	 * Although every reference parameter is nullable, dnsProvider and cache must be non-null, and
	 * controller must be non-null when addAuthInterceptor is true. Context must be null or an
	 * AppManager, or a cast or !! throws.
	 */
	fun createConnector(
        context: Context?,
        settings: MobiRestSettings?,
        cache: ClientCache?,
        httpCache: okhttp3.Cache?,
        dnsProvider: Function0<*>?,
        controller: AuthController?,
        addAuthInterceptor: Boolean,
        useRetryInterceptor: Boolean
    ): MobiRestConnector {
		val builder = MobiRestConnector.Builder().cache(httpCache)
		// The generic cast checks only that dnsProvider is a function, so a wrong element type
		// surfaces later inside FilteredDns.
		builder.dns(FilteredDns(dnsProvider as () -> Set<String>))
		// The context must be the AppManager
		context as AppManager?
		builder.addAppInterceptor(FailOpenInterceptor(cache!!))
		if (addAuthInterceptor) builder.addAppInterceptor(controller!!.authInterceptor.value as okhttp3.Interceptor)
		if (useRetryInterceptor) builder.addAppInterceptor(RetryInterceptor(context, controller))
		else builder.addAppInterceptor(AddDefaultRetryHeaderInterceptor())
		// Interceptors are registered in the order written. This cast requires the app
		// dependencies to be a ConnectComponentImpl.
		val appSession = AppManager.getAppDependencies() as ConnectComponentImpl
		builder.addAppInterceptor(NetworkInterceptor(appSession.getNetworkManager()))
		builder.addAppInterceptor(DisasterRecoveryInterceptor(appSession.getDisasterRecoveryManager()))
		// Comparing with true treats a null or false override as off, so the optional interceptors
		// are added only when the preference is explicitly true.
		if (FeatureOverrides.getBooleanPref(R.string.pref_disaster_overrides_enabled) == true) {
			builder.addAppInterceptor(MockDisasterRecoveryInterceptor())
		}
		builder.addAppInterceptor(ListParamNormalizer())
		builder.addAppInterceptor(SslErrorInterceptor())
		builder.addNetworkInterceptor(UrlLockInterceptor())
		if (FeatureOverrides.getBooleanPref(R.string.pref_enable_random_network_errors) == true) {
			builder.addNetworkInterceptor(RandomFailureInterceptor())
		}
		if (FeatureOverrides.getBooleanPref(R.string.pref_config_mock_error_override) == true) {
			builder.addNetworkInterceptor(MockConfigInterceptor())
		}
		return builder.build(settings)
	}

	/**
	 * Carrier, product and version come from OperatorConfig for every settings object.
	 */
	fun createSettings(port: Int, scheme: String?, host: String?): MobiRestSettings = object : MobiRestSettings(
		scheme,
		host,
		port,
		OperatorConfig.getCarrier(),
		OperatorConfig.getProduct(),
		OperatorConfig.getVersion()
	) {
		// The provider the user chooses (the selected VID) comes after the settings are built, so
		// each call reads the carrier, product and version from OperatorConfig again.
		override val carrierProductVersion: String
			get() = OperatorConfig.baseUrl
	}

	/**
	 * A true override gives http on port 80; false or null gives https on port 443. Both use
	 * OperatorConfig.getSecureHost().
	 */
	@Named("httpSettings")
	fun provideHttpSettings(): MobiRestSettings = if (FeatureOverrides.getBooleanPref(R.string.pref_use_http_for_non_protected_calls) == true) createSettings(80, "http", OperatorConfig.getSecureHost()) else createSettings(
		443,
		"https",
		OperatorConfig.getSecureHost()
	)
}
