/*
 * Subclasses EasAlertPoller so that fetching alerts and creating the poll source both return
 * CompletableEmpty.INSTANCE, which completes immediately without doing any work.
 */
package app.eas

import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.eas.rest.EAS
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import eas.alerts.EasAlertPoller
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty
import io.reactivex.rxjava3.core.Completable

class NoOpEasController(eas: EAS?, config: ClientConfig?, profileManager: ProfileManager) :
        EasAlertPoller(eas, config, profileManager) {
    /**
     * Both the alert and fipsCode are ignored; subscribers just see completion.
     */
    override fun fetchAlerts(alert: Alert, fipsCode: String): Completable {
        return CompletableEmpty.INSTANCE
    }

    override fun createPollSource(): Completable {
        return CompletableEmpty.INSTANCE
    }
}
