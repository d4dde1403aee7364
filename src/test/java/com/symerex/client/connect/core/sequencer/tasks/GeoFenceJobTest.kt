/*
 * Tests the start's location checks against a mock server. check() queues one status code, points
 * the app at the server, clears the location info and runs GeoFenceCheck, returning its error or
 * null. Outcomes are read from EventHub's event context, where ValidLocation is "no" after a
 * failed check. The DMA test calls DmaProvider directly, and the last test runs a whole start with
 * the location-check flag on.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.location.DmaProvider
import com.symerex.client.connect.core.log.EventHub
import app.resources.VidManager
import com.symerex.platform.core.rest.DmaServiceApi
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.PhoneBackEnd
import app.featureflags.FeatureFlagStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Job 39: the start's GeoFenceCheck asks MOBI geofence.json (HEAD); inside the fence the start goes on. The DMA comes from dma.json. */
@RunWith(RobolectricTestRunner::class)
class GeoFenceJobTest {

    private val server = MockWebServer()

    @After
    fun stop() {
        JobTestSupport.endSignInWait()
        server.shutdown()
        VidManager.getInstance().reset()
    }

    /**
     * check() starts the server itself, so each test calls it at most once.
     */
    private fun check(code: Int): Throwable? {
        server.enqueue(MockResponse().setResponseCode(code))
        server.start()
        JobTestSupport.pointMobiAt(server)
        // Clearing the location info first means ValidLocation reflects only this run of the
        // check.
        EventHub.getInstance().eventContext.setLocationInfo("")
        return JobTestSupport.run(GeoFenceCheck(RuntimeEnvironment.getApplication(), AppManager.getDependencyProvider().getClientConfig()))
    }

    @Test
    fun insideTheFenceTheCheckCompletes() {
        assertNull(check(200))

        val request = server.takeRequest()
        assertEquals("HEAD /core/v5/location/${OperatorConfig.baseUrl}/geofence.json", "${request.method} ${request.path}")
        // Only the failed case pins ValidLocation; here it just must not be "no".
        assertNotEquals("no", EventHub.getInstance().eventContext.locationInfo.ValidLocation)
    }

    @Test
    fun aFailedCheckFailsOpenButRecordsNoValidLocation() {
        // A 503 still lets the check complete with no error; the failure shows only in
        // ValidLocation.
        assertNull(check(503))

        assertEquals("no", EventHub.getInstance().eventContext.locationInfo.ValidLocation)
    }

    @Test
    fun theDmaLookupKeepsTheMarketAndZipCode() {
        server.enqueue(MockResponse().setBody("""{"dma_name": "Denver", "zip_code": "80202"}"""))
        server.start()
        JobTestSupport.pointMobiAt(server)
        // Built on the app's MOBI connector, which pointMobiAt has just aimed at the mock server.
        val dma = DmaProvider(AppManager.getDependencyProvider().getMobiRestConnector().getNewService(DmaServiceApi::class.java))

        // Blocks until the lookup has finished, so the fields read below are already set.
        dma.updateDma(null).await()

        // Unlike geofence.json, the DMA path has no location segment.
        assertEquals("/core/v5/${OperatorConfig.baseUrl}/dma.json", server.takeRequest().path)
        assertEquals("Denver", dma.dmaName)
        assertEquals("80202", dma.zipCode)
    }

    /** With the operator's location check on, a start from outside the fence (403) stops at the location alert. */
    @Test
    fun withTheLocationCheckOnAStartOutsideTheFenceShowsTheLocationAlert() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.contains("/geofence.json")) MockResponse().setResponseCode(403)
                else JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        // Replacing the closing brace adds enable_location_check to the sign-in flag object.
        FeatureFlagStore.loadFlags(AppManager.instance, JobTestSupport.SIGN_IN_FLAGS.replace("}", ", \"enable_location_check\": true}"))
        Robolectric.buildActivity(MainShellActivity::class.java).setup()
        JobTestSupport.chooseProvider(JobTestSupport.PROVIDER)

        JobTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The alert's visible texts are gathered with PhoneBackEnd.shownTexts so the location
        // message can be looked for among them.
        val texts = PhoneBackEnd.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(texts.toString(), "Location invalid country." in texts)
    }
}
