/*
 * Sequencer step that asks the geo-fence service whether the user is inside the allowed area. A
 * successful answer finishes the step. Any error is logged and recorded as location info "no". An
 * HTTP 403 answer shows a fatal dialog instead of finishing at once. The step is skipped when the
 * location-check flag is off, the client config disables it, or no network is available.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.annotation.SuppressLint
import android.content.Context
import app.dialog.ErrorAlertDialog
import app.flags.FeatureOverrides
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.LocationEvent
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.platform.core.rest.GeoFenceServiceApi
import retrofit2.HttpException
import java.net.HttpURLConnection

/**
 * Task for checking if a user is within the geo fence area
 */
class GeoFenceCheck(context: Context?, private val clientConfig: ClientConfig) : SequencerTask(context) {

    val logTag = GeoFenceCheck::class.java.simpleName

    @SuppressLint("CheckResult")
    override fun execute() {

        val connectComponent = AppManager.appDependencies
        val httpClient = AppManager.getMainController().getRestConnector()
        // Each run creates a new GeoFenceServiceApi on the main controller's REST connector.
        val service = httpClient.getNewService(GeoFenceServiceApi::class.java)
        val observable = service.isGeoFenced()

        // Converting to a Completable ignores any values the service emits; only success or
        // failure counts.
        rx.Completable.fromObservable(observable)
            .subscribe({

                taskComplete()
            }, {

                // Every failure records the location info and publishes the event before the 403
                // check decides what to show.
                EventHub.getInstance().eventContext.setLocationInfo("no")
                EventHub.getInstance().publish(LocationEvent())

                EventHub.getInstance().error(logTag, "GeoFence Error: $it")

                // Only 403 Forbidden is treated as being outside the fence. Other HTTP codes and
                // network errors let the sequence continue.
                if (it is HttpException && it.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    EventHub.getInstance().error(logTag, "User is outside the GeoFence")
                    val e = SimpleException(ErrorType.GEO_LOCATION_ERROR)
                    ErrorAlertDialog.ErrorAlertBuilder(e).apply {
                        // The dialog is fatal and not cancelable, so the task completes only
                        // through its callback, reached with the close button.
                        fatal = true
                        cancelable = false
                        positiveButtonTextId = R.string.close
                        cause = e
                        allowCustomView = true
                        callback = ErrorAlertDialog.ErrorCallback { taskComplete() }
                    }.showWithoutActivity()
                } else {
                    taskComplete()
                }
            })
    }

    override fun isCompleted(): Boolean {

        FeatureOverrides.requireKey(R.string.pref_disable_geo_loc_check)

        // The check is skipped when the location-check flag is not set, the client config disables it,
        // or the network manager is not enabled.
        return !FeatureFlags.enableLocationCheck ||
                    clientConfig.getBoolean("disable_geo_fence_check") ||
                    !AppManager.component.networkManager.isNetworkAvailable()
    }
}
