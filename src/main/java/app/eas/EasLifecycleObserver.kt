/*
 * Keeps the EAS controller's login listener and profile-selection subscription alive only while
 * the app is in the foreground. Coming forward re-registers both and loads the FIPS code unless a
 * profile still has to be chosen; going back stops FIPS polling and drops both.
 */
package app.eas

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener
import com.symerex.client.connect.mobile.eas.MobileEASController
import hu.akarnokd.rxjava3.interop.RxJavaInterop

class EasLifecycleObserver(val controller: MobileEASController) :
    AppLifecycleListener {
    override fun onForeground(isModal: Boolean, updateFocus: Boolean) {
        // Unregistering and disposing first means repeated foreground calls never leave a second
        // login listener or subscription attached.
        with(controller) {
            (AppManager.appDependencies as ConnectComponentImpl).getLoginController().unregisterListener(loginListener)
            subscription?.dispose()
            subscription = null
            (AppManager.appDependencies as ConnectComponentImpl).getLoginController().registerListener(loginListener)
            subscription = RxJavaInterop.toV3Observable(profileManager.getProfileSelectionStatusObservable())
                .subscribe(ProfileSelectionConsumer<Boolean>(this))
            // When selection is still needed, ProfileSelectionConsumer posts the retry once the
            // status observable reports true.
            if (!profileManager.isProfileSelectionNeeded) {
                loadFipsCode()
            }
        }
    }

    override fun onBackground(isModal: Boolean) {
        with(controller) {
            // Nulling fipsLookup after stopping it lets the next foreground start polling fresh.
            fipsLookup?.stopPolling()
            fipsLookup = null
            (AppManager.appDependencies as ConnectComponentImpl).getLoginController().unregisterListener(loginListener)
            subscription?.dispose()
            subscription = null
        }
    }

}
