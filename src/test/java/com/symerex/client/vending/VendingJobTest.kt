package com.symerex.client.vending

import app.purchase.ContentPurchaseChecker
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientConfig2
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.vending.error.VendingException
import com.symerex.platform.identity.dto.Token
import com.symerex.client.auth.data.AuthenticationInfo
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** Job 41: VendingManager's refresh decides which offers count as purchased. */
@RunWith(RobolectricTestRunner::class)
class VendingJobTest {

    private val server = MockWebServer()
    private lateinit var vending: VendingManager

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                request.path!!.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"o1","status":"PURCHASED","offer_type":"live","sku_ids":["s1"]}]}""")
                request.path!!.contains("/offers.json") -> MockResponse().setBody(
                    """{"offers":[{"offer_id":"o1","name":"Sports","offer_type":"live","sku":["s1"]}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        VendingManager.instance = null
        vending = VendingManager.getInstance()
        vending.init(RuntimeEnvironment.getApplication(), MobiRestConnector(MobiRestSettings("http", server.hostName, server.port,
            ClientConfig2.getCarrier(), ClientConfig2.getProduct(), ClientConfig2.getVersion())).coreServices)
    }

    @After
    fun stop() = server.shutdown()

    private fun offer(id: String) = listOf(OfferInfo().apply { offer_id = id })

    @Test
    fun anAnonymousAccountIsRefused() {
        val error = runCatching { vending.purchases.refresh().blockingAwait(10, TimeUnit.SECONDS) }.exceptionOrNull()
        assertTrue("$error", error?.cause is VendingException)
        assertFalse(ContentPurchaseChecker.hasActiveOffer(offer("o1")))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aPurchaseTheServerReportsIsHonoured() {
        val auth = AppManager.component.authController
        val token = Token().apply { accessToken = "a"; refreshToken = "r" }
        assertTrue(auth.saveAuthenticationInfo(AuthenticationInfo(token, null), 0))
        vending.switchToAuthenticatedSource("user", auth)
        vending.purchases.refresh().blockingAwait(10, TimeUnit.SECONDS)
        assertTrue(ContentPurchaseChecker.hasActiveOffer(offer("o1")))
        assertFalse(ContentPurchaseChecker.hasActiveOffer(offer("o2")))
        assertEquals(listOf("o1"), vending.purchasedOfferIds)
    }
}
