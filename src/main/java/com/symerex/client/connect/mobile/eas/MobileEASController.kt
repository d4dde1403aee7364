package com.symerex.client.connect.mobile.eas

import androidx.fragment.app.FipsCodeRetryRunnable
import app.connect.component.ConnectComponentImpl
import app.eas.NoOpEasController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.eas.rest.EAS
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Controls polling for the profile's fips code. loadFipsCode stops and drops any earlier
 * NoOpEasController, builds a new one from the EAS REST service, client config and profile
 * manager, and starts polling only when the profile holds a non-blank fips_code. loginListener
 * stops and drops the poller on logout, and profileManager is resolved lazily on first use.
 */
class MobileEASController {
    var subscription: Disposable? = null
    var fipsLookup: NoOpEasController? = null

    val profileManager: ProfileManager by lazy {
        AppManager.component.profileManager
    }

    val loginListener = object : LoginListener {
        override fun onLoggedOut() {
            fipsLookup?.stopPolling()
            fipsLookup = null
        }
    }

    val retryHandler = FipsCodeRetryRunnable(this, 1)


    fun loadFipsCode() {
        // Stopping the earlier poller first means repeated calls do not leave an older one
        // polling.
        fipsLookup?.stopPolling()
        fipsLookup = null

        val eas: EAS = AppManager.getDependencyProvider().getMobiRestConnector()
            .getNewService(EAS::class.java)
        val config = ServiceAccessor.getClientConfig()
        fipsLookup = NoOpEasController(eas, config, profileManager)

        val fipsCode = profileManager.getExtendedProperty("fips_code")
        // With a null or blank code the new controller is kept but never started.
        if (StringUtils.isNotBlank(fipsCode)) {
            fipsLookup?.startPolling(fipsCode)
        }
    }
}
