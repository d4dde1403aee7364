package com.symerex.client.connect.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.featureflags.FeatureFlagStore
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.sequencer.task.BaseSequencerTask
import com.symerex.client.connect.core.util.OperatorConfig
import com.symerex.client.connect.core.util.ConnectivityProbe
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.login.LoginActivity
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity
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
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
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
        // The alert state is process-wide: an alert an earlier test's app left up (a partial back end's failed start)
        // would hold back every alert of this one.
        app.dialog.PendingAlertState.dialogShowing = false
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
            OperatorConfig.getCarrier(), OperatorConfig.getProduct(), OperatorConfig.getVersion())).coreServices)
        return vending
    }

    /** The password that [startAnswer]'s IDM accepts; any other is refused with IDAM4013. */
    const val GOOD_PASSWORD = "good-pass"

    /**
     * An operator's feature flags for a start that must sign in: no anonymous use, a provider list
     * (whose VID carries the OAuth client the IDM knows), and vending refreshed in the background.
     */
    const val SIGN_IN_FLAGS = """{"allow_anonymous_mode": false, "enable_multi_vid": true, "enable_background_vending": true}"""

    /** The first provider of [startAnswer]'s VID list; the IDM knows only its OAuth client. */
    const val PROVIDER = "Acme Cable"

    private const val ADMIN_PROFILE = """{"profile_id": "p1", "account_id": "acct-7", "first_name": "Ada", "user_name": "viewer@example.com",
        "is_admin_profile": "true", "eula_accepted": "true"}"""

    /**
     * What a MOBI + IDM back end answers the app's own start and sign-in, or null for a path it
     * leaves to the caller: two providers (vid_list.json), the client config the start reads, the
     * account's two profiles (profiles.json, the admin one as current/profile.json), and
     * the IDM's two-pass sign-in for [PROVIDER]'s client: POST oauth/token with grant_type
     * password (tokens for [GOOD_PASSWORD], else 401 IDAM4013), GET oauth/userinfo (the billing
     * id), POST oauth/token with grant_type ext_assertion (the MOBI tokens).
     */
    fun startAnswer(request: RecordedRequest): MockResponse? {
        val path = request.path!!
        val body = request.body.clone().readUtf8()
        return when {
            // A HEAD answer has no body (the client would read a body as the next answer).
            request.method == "HEAD" -> MockResponse()
            path.startsWith("/oauth/token") && !body.contains("\"oauth_client_id\":\"acme-app\"") &&
                body.contains("\"grant_type\":\"password\"") -> MockResponse().setResponseCode(400)
            path.startsWith("/oauth/token") && body.contains("\"grant_type\":\"password\"") ->
                if (body.contains("\"password\":\"$GOOD_PASSWORD\"")) MockResponse().setBody(
                    """{"access_token":"idm-access","refresh_token":"idm-refresh","expires_in":3600}""")
                else MockResponse().setResponseCode(401).setBody("""{"code":"IDAM4013","message":"Incorrect email or password"}""")
            path.startsWith("/oauth/userinfo") -> MockResponse().setBody("""{"billing_id":"acct-7"}""")
            path.startsWith("/oauth/token") -> MockResponse().setBody(
                """{"access_token":"mobi-access","refresh_token":"mobi-refresh","expires_in":3600}""")
            path.contains("/vid_list.json") -> MockResponse().setBody("""{"vid_list": [
                {"display_name": "$PROVIDER", "carrier": "acme", "product": "connect", "version": "1.0", "vid_status": "live",
                 "oauth_client_id": "acme-app", "oauth_client_secret": "acme-secret"},
                {"display_name": "Beta TV", "carrier": "beta", "product": "connect", "version": "1.0", "vid_status": "live",
                 "oauth_client_id": "beta-app", "oauth_client_secret": "beta-secret"}]}""")
            path.contains("/profiles.json") -> MockResponse().setBody("""{"profiles": [$ADMIN_PROFILE,
                {"profile_id": "p2", "account_id": "acct-7", "first_name": "Ben", "is_admin_profile": "false"}],
                "profile_stat": {"max": 5, "registered": 2}}""")
            path.contains("/current/profile.json") -> MockResponse().setBody(ADMIN_PROFILE)
            path.contains("/client_config.json") -> MockResponse().setBody(
                """{"playback_hosts":{},"remote_performance_logging_distribution_pct":0.0,"enable_cache_buster_polling_sec":0,""" +
                    """"enable_countly_logging":false,"use_thumbnail_list":false,"logout_on_errors":[],"app_id":"app-1","approval_code":"ac-1",""" +
                    """"drm_lm_server_url_31":"http://localhost/drm/lm","drm_rm_server_url":"http://localhost/drm/rm",""" +
                    """"enable_play_vod_ooh":false,"enable_play_recordings_ooh":false}""")
            else -> null
        }
    }

    /** The activity an intent the app started opens, explicit or through the manifest (deep links). */
    fun activityOf(intent: Intent): String? = intent.component?.className
        ?: RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)?.activityInfo?.name

    /** Waits until the app starts [activity] and builds it from the intent it was started with. */
    fun <T : Activity> awaitStarted(activity: Class<T>): ActivityController<T> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Other screens started meanwhile (or left by an earlier test's start) are passed over.
        waitUntil {
            while (app.peekNextStartedActivity()?.let { activityOf(it) != activity.name } == true) app.nextStartedActivity
            app.peekNextStartedActivity() != null
        }
        return Robolectric.buildActivity(activity, app.nextStartedActivity).setup()
    }

    /**
     * Robolectric draws no frames: a frame's time passes (pending layouts run) and each view's scroll under [root]
     * (a pager's slide to its page) is stepped as frames would step it, until it rests, so views are where the user sees them.
     */
    fun settle(root: View) {
        fun scrolls(v: View): List<Int> = listOf(v.scrollX, v.scrollY) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { scrolls(g.getChildAt(it)) } } ?: emptyList())
        fun step(v: View) { v.computeScroll(); (v as? ViewGroup)?.let { g -> for (i in 0 until g.childCount) step(g.getChildAt(i)) } }
        for (frame in 0 until 60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            val before = scrolls(root)
            step(root)
            if (scrolls(root) == before) break
        }
    }

    /** A finger's tap on the middle of [view]: a down and an up dispatched through its window's root view. */
    fun tap(view: View) {
        settle(view.rootView)
        // The finger lands on the middle of the part of the view the window shows.
        val shown = android.graphics.Rect()
        assertTrue("${view.javaClass.simpleName} is off screen", view.getGlobalVisibleRect(shown))
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Each of [views] is shown with a size of its own and no two share a pixel on screen: none is drawn over another. */
    fun assertApart(vararg views: View) {
        settle(views.first().rootView)
        val rects = views.map { v ->
            val at = IntArray(2).also { v.getLocationOnScreen(it) }
            assertTrue("${v.resources.getResourceEntryName(v.id)} is not shown", v.isShown && v.width > 0 && v.height > 0)
            android.graphics.Rect(at[0], at[1], at[0] + v.width, at[1] + v.height)
        }
        for (i in rects.indices) for (j in i + 1 until rects.size)
            assertTrue("${views[i].resources.getResourceEntryName(views[i].id)} ${rects[i]} lies over " +
                "${views[j].resources.getResourceEntryName(views[j].id)} ${rects[j]}", !android.graphics.Rect.intersects(rects[i], rects[j]))
    }

    /** Each of [views] lies wholly inside its window, where the user sees it. */
    fun assertInWindow(vararg views: View) {
        settle(views.first().rootView)
        for (v in views) {
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            val shown = android.graphics.Rect(at[0], at[1], at[0] + v.width, at[1] + v.height)
            assertTrue("$v $shown lies outside the window", android.graphics.Rect(0, 0, v.rootView.width, v.rootView.height).contains(shown))
        }
    }

    /** On the provider list the start opens, taps the provider shown as [name]; returns the list's activity. */
    fun chooseProvider(name: String): ActivityController<VidSelectionActivity> {
        val controller = awaitStarted(VidSelectionActivity::class.java)
        val picker = controller.get()
        waitUntil { picker.recyclerView.adapter != null }
        val list = picker.recyclerView
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            val row = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.txt_vid_display_name)
            if (row != null && row.text.toString() == name) {
                tap(row)
                return controller
            }
        }
        throw AssertionError("no provider $name listed")
    }

    /**
     * After a test: stops a start the test left running and ends its wait for credentials (the
     * cancel the sign-in screen sends when it goes away), so neither reaches into the next test.
     */
    fun endSignInWait() {
        AppManager.lifecycle.startupSequence.stop()
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
            .sendBroadcastSync(Intent("symerex.intent.action.LOGIN_SCREEN_CANCELLED"))
    }

    /** Types [username] and [password] into the sign-in screen and taps sign in. */
    fun submitSignIn(login: Activity, username: String, password: String) {
        login.findViewById<EditText>(R.id.login_edit_username)!!.setText(username)
        login.findViewById<EditText>(R.id.login_edit_passwd)!!.setText(password)
        tap(login.findViewById<Button>(R.id.login_btn_signin)!!)
    }

    /**
     * Signs the user in from the app's start, as [LoginJobTest][com.symerex.client.connect.core.login.LoginJobTest]
     * does: with [flags] (sign-in required) the start lists the providers, the user picks [PROVIDER] and enters
     * [GOOD_PASSWORD]; once the start hands over to the main screen, returns the status the LoginController reports.
     */
    fun signIn(flags: String = SIGN_IN_FLAGS): LoginStatus? {
        FeatureFlagStore.loadFlags(AppManager.instance, flags)
        Robolectric.buildActivity(MainShellActivity::class.java).setup()
        chooseProvider(PROVIDER)
        submitSignIn(awaitStarted(LoginActivity::class.java).get(), "viewer@example.com", GOOD_PASSWORD)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity()?.let { activityOf(it) } == MainActivity::class.java.name }
        // The main screen is another job's: leave no started activity queued for the caller.
        while (app.nextStartedActivity != null) Unit
        return AppManager.getDependencyProvider().loginController.loginStatus
    }

    /**
     * A back end ([server], started here) that has sold offer o1 (SKU s1), whose guide knows [vods] (id to name, each
     * sold in o1, played by its media id; another id is a server error), that grants stream sessions and serves one
     * admin profile; the start and sign-in are answered as [startAnswer] does. Every requested path lands in [paths].
     */
    fun sellingVods(server: MockWebServer, vods: Map<String, String>, paths: MutableList<String>) {
        vendingSelling(server, "o1", "s1")
        val sold = server.dispatcher
        val profile = """{"profile_id":"p1","account_id":"acct-7","first_name":"Viewer","is_admin_profile":"true","eula_accepted":"true","account":{"status":"active"}}"""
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
                    else -> startAnswer(request) ?: MockResponse().setBody("{}")
                }
            }
        }
        pointMobiAt(server)
    }

    /** Runs the main looper until [done] holds (background replies post back to it). */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition reached", done())
    }

    /** How often the last [run] task reported completion. */
    var completions = 0

    /** Executes [task] as a sequence does; returns its error, or null when it completed. */
    fun run(task: BaseSequencerTask): Throwable? {
        completions = 0
        var error: Throwable? = null
        task.setListener(object : BaseSequencerTask.Listener {
            override fun onCompleted() { completions++ }
            override fun onError(ex: Throwable) { error = ex }
        })
        task.execute()
        waitUntil { completions > 0 || error != null }
        return error
    }
}
