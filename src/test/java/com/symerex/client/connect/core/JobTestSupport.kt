package com.symerex.client.connect.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.symerex.client.connect.core.sequencer.task.SequencerTask2
import com.symerex.client.connect.core.util.ClientConfig2
import com.symerex.client.connect.core.util.ConnectivityProbe
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.vending.VendingManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import javax.inject.Provider

/** Shared wiring of the job tests: an online network and the MOBI connector aimed at a MockWebServer. */
object JobTestSupport {

    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * The release build only talks https:443; the component's own REST settings, and so every connector the app
     * builds from them, reach the mock over http, and the connectivity probes ask the mock.
     */
    fun pointMobiAt(server: MockWebServer) {
        online()
        ConnectivityProbe.probeUrl = server.url("/").toString()
        val app = AppManager.getDependencyProvider()
        for (settings in listOf(app.restSettingsProvider.get(), app.restSettingsProvider2.get())) {
            settings.scheme = "http"
            settings.host = server.hostName
            settings.port = server.port
        }
    }

    /** A fresh VendingManager whose back end ([server], started here) has sold one live offer with one SKU. */
    fun vendingSelling(server: MockWebServer, offerId: String, sku: String): VendingManager {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                request.path!!.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"$offerId","status":"ACTIVE","offer_type":"live","sku_ids":["$sku"]}]}""")
                request.path!!.contains("/offers.json") -> MockResponse().setBody(
                    """{"offers":[{"offer_id":"$offerId","name":"Live","offer_type":"live","sku":["$sku"]}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        VendingManager.instance = null
        val vending = VendingManager.getInstance()
        vending.init(RuntimeEnvironment.getApplication(), MobiRestConnector(MobiRestSettings("http", server.hostName, server.port,
            ClientConfig2.getCarrier(), ClientConfig2.getProduct(), ClientConfig2.getVersion())).coreServices)
        return vending
    }

    /** Runs the main looper until [done] holds (background replies post back to it). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition reached", done())
    }

    /** How often the last [run] task reported completion. */
    var completions = 0

    /** Executes [task] as a sequence does; returns its error, or null when it completed. */
    fun run(task: SequencerTask2): Throwable? {
        completions = 0
        var error: Throwable? = null
        task.setListener(object : SequencerTask2.Listener {
            override fun onCompleted() { completions++ }
            override fun onError(ex: Throwable) { error = ex }
        })
        task.execute()
        waitUntil { completions > 0 || error != null }
        return error
    }
}
