package alert

import android.content.Context
import app.connect.component.ConnectComponentImpl
import app.mainmenu.ActivityHost
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentTaskSupplier
import com.symerex.client.connect.core.datasources.DeferredTask
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.eas.rest.EAS
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences
import eas.alerts.EasAlertPoller
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import okhttp3.OkHttpClient

/**
 * TV emergency alert listener: polls the alerts of the profile's FIPS code and shows each new one
 * over the screen [player] hosts.
 */
class EasAlertService(val context: Context, @JvmField val player: ActivityHost, profileManager: ProfileManager) :
    EasAlertPoller(
        AppManager.mainController.restConnector.getNewService(EAS::class.java),
        ServiceAccessor.getClientConfig(), profileManager
    ) {
    @JvmField
    val preferences: AppPreferences = (AppManager.getAppDependencies() as ConnectComponentImpl).getUserPreferences()
    @JvmField
    val epgRepository: EpgRepository = (AppManager.getAppDependencies() as ConnectComponentImpl).getEpgManager()
    val httpClient: OkHttpClient = AppManager.mainController.restConnector.httpClient

    /**
     * Shows the alert unless it is the one shown last; its audio is downloaded first. Once that
     * screen closes, the EAN screen offers to dismiss the alert or tune to the region's
     * force-tune channel, and remembers the alert as shown.
     */
    override fun fetchAlerts(eas: Alert, alertFipsCode: String): Completable =
        Completable.defer { DeferredTask(ALERT_TASK, this, eas).get() as CompletableSource }
            .andThen(Completable.defer { ContentTaskSupplier(EAN_TASK, this, eas).get() as CompletableSource })

    /** Polling starts at once. */
    override fun createPollSource(): Completable = Completable.complete()

    fun release() {
        stopPolling()
    }

    companion object {
        /** The task of [DeferredTask] that shows an EAS alert. */
        const val ALERT_TASK = 6

        /** The task of [ContentTaskSupplier] that shows an EAN alert (any type above 2). */
        const val EAN_TASK = 3

        /** True while an alert is on screen. */
        @JvmField
        var running = false

        @JvmField
        var forceTuneStarted = false

        /** Tunes the force-tune channel of an EAN alert; set by the screen that plays live TV. */
        @JvmField
        var forceTuneController: Any? = null
    }
}
