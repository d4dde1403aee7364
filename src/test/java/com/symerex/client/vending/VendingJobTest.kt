/*
 * Tests VendingManager's purchase refresh against a MockWebServer that
 * JobTestSupport.vendingSelling sets up to sell offer o1 granting SKU s1. Without a signed-in
 * source, the refresh fails with a VendingException cause, no request reaches the server and no
 * offer counts as active. After a token is saved and the authenticated source is switched in, the
 * refresh marks o1 purchased and entitles channels by SKU s1.
 */
package com.symerex.client.vending

import app.purchase.ContentPurchaseChecker
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.vending.error.VendingException
import com.symerex.platform.identity.dto.Token
import com.symerex.client.auth.data.AuthenticationInfo
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** Job 41: VendingManager's refresh decides which offers count as purchased. */
@RunWith(RobolectricTestRunner::class)
class VendingJobTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own server, and stop shuts it
     * down afterwards.
     */
    private val server = MockWebServer()
    private lateinit var vending: VendingManager

    @Before
    fun start() {
        vending = JobTestSupport.vendingSelling(server, "o1", "s1")
    }

    @After
    fun stop() = server.shutdown()

    private fun channel(sku: String) = EpgChannel(ChannelData().apply { id = "c-$sku"; sku_ids = listOf(sku) })

    private fun offer(id: String) = listOf(OfferInfo().apply { offer_id = id })

    @Test
    fun anAnonymousAccountIsRefused() {
        // The VendingException arrives as the cause of the thrown error, hence the check on cause.
        // The 10 s bound keeps a hung refresh from stalling the test.
        val error = runCatching { vending.purchases.refresh().blockingAwait(10, TimeUnit.SECONDS) }.exceptionOrNull()
        assertTrue("$error", error?.cause is VendingException)
        assertFalse(ContentPurchaseChecker.hasActiveOffer(offer("o1")))
        // Zero requests shows the refusal happens before any call to the back end.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aPurchaseTheServerReportsIsHonoured() {
        val auth = AppManager.component.authController
        val token = Token().apply { accessToken = "a"; refreshToken = "r" }
        // The save must succeed before the switch, so the authenticated source has a stored token
        // to use.
        assertTrue(auth.saveAuthenticationInfo(AuthenticationInfo(token, null), 0))
        vending.switchToAuthenticatedSource("user", auth)
        vending.purchases.refresh().blockingAwait(10, TimeUnit.SECONDS)
        assertTrue(ContentPurchaseChecker.hasActiveOffer(offer("o1")))
        assertFalse(ContentPurchaseChecker.hasActiveOffer(offer("o2")))
        // o2 is neither active nor listed, so only offers the server reports count.
        assertEquals(listOf("o1"), vending.purchasedOfferIds)
        // A channel is entitled by the SKU the purchase grants, not by an offer of that id.
        assertTrue(ClientUtils.isPurchased(channel("s1")))
        assertFalse(ClientUtils.isPurchased(channel("o1")))
    }
}
