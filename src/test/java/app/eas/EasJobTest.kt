/*
 * Checks that a profile's fips_code extended property drives the mobile EAS poll. Once the
 * lifecycle observer reports the foreground and the profile is marked selected, the controller
 * must request that code's alert file from a MockWebServer. Going to the background must clear the
 * controller's fipsLookup. The REST connector provider is pointed at the mock server before the
 * controller is built, so the poll's request reaches it.
 */
package app.eas

import android.os.Looper
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.mobile.eas.MobileEASController
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.rest.data.Profile
import com.symerex.platform.core.dto.ExtendedProperty
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import javax.inject.Provider

/** Job 43 (mobile): once a profile with a FIPS code is chosen, the foreground app polls that code's EAS alerts. */
@RunWith(RobolectricTestRunner::class)
class EasJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun choosingAProfilePollsItsFipsCodeAlertsUntilBackground() {
        // One queued response is enough, since the test reads only the first request.
        server.enqueue(MockResponse().setBody("""{"alerts":[]}"""))
        server.start()
        // Each get builds a connector on the mock server's host and port, keeping the operator's
        // carrier, product and version.
        AppManager.getDependencyProvider().mobiRestConnectorProvider = Provider {
            MobiRestConnector(MobiRestSettings("http", server.hostName, server.port,
                OperatorConfig.getCarrier(), OperatorConfig.getProduct(), OperatorConfig.getVersion()))
        }
        val profiles = AppManager.component.profileManager
        profiles.mProfilesInfo.get().activeProfile = Profile().apply {
            extended_property.add(Gson().fromJson("""{"name":"fips_code","value":"008069"}""", ExtendedProperty::class.java))
        }
        val controller = MobileEASController()
        val observer = EasLifecycleObserver(controller)

        // Foreground is reported first and the selection second. Idling the main looper then runs
        // any work they queued there before the request is awaited.
        observer.onForeground(false, false)
        profiles.setProfileSelected(true)
        shadowOf(Looper.getMainLooper()).idle()

        // Waits up to ten seconds. A timeout returns null, which the !! below turns into a test
        // failure.
        val request = server.takeRequest(10, TimeUnit.SECONDS)
        assertTrue(request?.path, request!!.path!!.contains("/alerts/008069.json"))
        observer.onBackground(false)
        assertNull(controller.fipsLookup)
    }
}
