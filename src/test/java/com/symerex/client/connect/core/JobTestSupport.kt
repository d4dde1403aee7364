package com.symerex.client.connect.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.sequencer.task.SequencerTask2
import com.symerex.client.connect.core.util.ClientConfig2
import com.symerex.client.connect.core.util.ConnectivityProbe
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.util.TimeUtils
import com.symerex.client.vending.VendingManager
import com.symerex.platform.identity.dto.Token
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

    /**
     * Signs the user in as the app's own login leaves it: the auth controller stores the account's tokens (as a
     * sign-in or token refresh saves them) and the LoginController's silent sign-in then runs the login sequence
     * against the mock. Returns the status the LoginController reports.
     */
    fun signIn(): LoginStatus? {
        // The login sequence reads the client config that the app's start loads from the server.
        waitUntil { AppManager.getDependencyProvider().getClientConfig().hasKey("app_id") }
        val login = AppManager.getDependencyProvider().getLoginController()
        login.authController.saveAuthenticationInfo(
            AuthenticationInfo(Token().apply { accessToken = "access-1"; refreshToken = "refresh-1" }, null), TimeUtils.currentTimeSecs())
        var status: LoginStatus? = null
        var answered = false
        login.tryToLoginButDoNotPromptForCredentials { status = it; answered = true }
        waitUntil { answered }
        return status
    }

    /**
     * A back end ([server], started here) that has sold offer o1 (SKU s1), whose guide knows [vods] (id to name, each
     * sold in o1, played by its media id; another id is a server error), that grants stream sessions and serves one
     * admin profile and the client config the start loads. Every requested path lands in [paths].
     */
    fun sellingVods(server: MockWebServer, vods: Map<String, String>, paths: MutableList<String>) {
        vendingSelling(server, "o1", "s1")
        val sold = server.dispatcher
        val profile = """{"profile_id":"p1","account_id":"a1","first_name":"Viewer","is_admin_profile":"true","eula_accepted":"true","account":{"status":"active"}}"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                paths.add(path)
                val vod = vods.keys.firstOrNull { path.contains(it) }
                return when {
                    path.contains("/ondemand/inventories.json") && vod == null -> MockResponse().setResponseCode(500)
                    path.contains("/ondemand/inventories.json") -> MockResponse().setBody(
                        """{"vods":[{"id":"$vod","name":"${vods[vod]}","type":"vod","media_id":"m-$vod","media_class":"ott_vod","offers":[{"offer_id":"o1"}]}]}""")
                    path.contains("/stream_sessions/") -> MockResponse().setBody("""{"keep_alive_time":120,"ats_url_encryption":{"key":"k-1"}}""")
                    path.contains("/purchases.json") || path.contains("/offers.json") -> sold.dispatch(request)
                    path.contains("/profiles.json") -> MockResponse().setBody("""{"profiles":[$profile],"profile_stat":{"max":5,"registered":1}}""")
                    path.contains("/current/profile.json") -> MockResponse().setBody(profile)
                    path.contains("/client_config.json") -> MockResponse().setBody(
                        """{"approval_code":"ac-1","app_id":"app-1","playback_hosts":{},"remote_performance_logging_distribution_pct":0.0,"enable_cache_buster_polling_sec":0,""" +
                            """"enable_countly_logging":false,"use_thumbnail_list":false,"logout_on_errors":[]}""")
                    else -> MockResponse().setBody("{}")
                }
            }
        }
        pointMobiAt(server)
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
