package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.util.ClientConfig2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.location.DmaProvider
import com.symerex.client.connect.core.log.EventHub
import com.symerex.platform.core.rest.DmaServiceApi
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 39: the start's GeoFenceCheck asks MOBI geofence.json (HEAD); inside the fence the start goes on. The DMA comes from dma.json. */
@RunWith(RobolectricTestRunner::class)
class GeoFenceJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun check(code: Int): Throwable? {
        server.enqueue(MockResponse().setResponseCode(code))
        server.start()
        JobTestSupport.pointMobiAt(server)
        EventHub.getInstance().eventContext.setLocationInfo("")
        return JobTestSupport.run(GeoFenceCheck(RuntimeEnvironment.getApplication(), AppManager.getDependencyProvider().getClientConfig()))
    }

    @Test
    fun insideTheFenceTheCheckCompletes() {
        assertNull(check(200))

        val request = server.takeRequest()
        assertEquals("HEAD /core/v5/location/${ClientConfig2.baseUrl}/geofence.json", "${request.method} ${request.path}")
        assertNotEquals("no", EventHub.getInstance().eventContext.locationInfo.ValidLocation)
    }

    @Test
    fun aFailedCheckFailsOpenButRecordsNoValidLocation() {
        assertNull(check(503))

        assertEquals("no", EventHub.getInstance().eventContext.locationInfo.ValidLocation)
    }

    @Test
    fun theDmaLookupKeepsTheMarketAndZipCode() {
        server.enqueue(MockResponse().setBody("""{"dma_name": "Denver", "zip_code": "80202"}"""))
        server.start()
        JobTestSupport.pointMobiAt(server)
        val dma = DmaProvider(AppManager.getDependencyProvider().getMobiRestConnector().getNewService(DmaServiceApi::class.java))

        dma.updateDma(null).await()

        assertEquals("/core/v5/${ClientConfig2.baseUrl}/dma.json", server.takeRequest().path)
        assertEquals("Denver", dma.dmaName)
        assertEquals("80202", dma.zipCode)
    }
}
