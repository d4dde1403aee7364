package com.symerex.client.connect.mobile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.connect.component.ConnectComponentImpl
import app.dialog.PendingAlertState
import app.featureflags.FeatureFlagStore
import app.resources.VidManager
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
import org.robolectric.Robolectric
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A made-up MOBI back end for the phone screens: each request whose path holds a key of [routes] (first match in
 * order) gets that body (with {MOCK} replaced by the mock's address) or that MockResponse (or what a function of
 * the path gives), the client config
 * carries the menu, dictionary name and cell metadata formats that an operator's config sends, and anything else
 * is a 404. [operatorConfig] ("key": value pairs, each followed by a comma) adds a test's keys to the signed-in start's
 * client config.
 */
class PhoneBackEnd(private val routes: Map<String, Any>, private val operatorConfig: String = "") {

    val server = MockWebServer()
    val paths = CopyOnWriteArrayList<String>()
    /** The requests of the signed-in start's back end that carried a body (posts): path and body. */
    val sent = CopyOnWriteArrayList<Pair<String, String>>()

    /** The main screen that [startSignedIn] reached (a configuration change of the device goes through it). */
    lateinit var mainScreen: ActivityController<MainActivity>

    /** Starts the mock, points the app at it and runs the start's own client-config task against it. */
    fun start(): PhoneBackEnd {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                paths.add(path)
                if (path.contains("/client_config.json")) return MockResponse().setBody(CONFIG)
                return answer(path)
            }
        }
        server.start()
        current = this
        // An alert an earlier test in this sandbox left open would keep this test's alerts from showing.
        PendingAlertState.dialogShowing = false
        JobTestSupport.pointMobiAt(server)
        assertNull(JobTestSupport.run(LoadClientConfigTask(RuntimeEnvironment.getApplication(),
            AppManager.getDependencyProvider().getClientConfig())))
        return this
    }

    /** The reply of [routes] for [path] (the first key it holds; a function is asked with the path), or [otherwise]. */
    @Suppress("UNCHECKED_CAST")
    private fun answer(path: String, otherwise: MockResponse = MockResponse().setResponseCode(404)): MockResponse {
        val reply = routes.entries.firstOrNull { path.contains(it.key) }?.value.let { if (it is Function1<*, *>) (it as (String) -> Any?)(path) else it }
        return reply as? MockResponse ?: if (reply != null)
            MockResponse().setBody(reply.toString().replace("{MOCK}", server.url("").toString().trimEnd('/')))
            else otherwise
    }

    /**
     * Starts the mock for the app's whole start with a sign-in stored by an earlier run (as RoutingJobTest does):
     * the start's own answers (JobTestSupport.startAnswer, whose client config gets the keys of [CONFIG]) serve the
     * paths that no key of [routes] matches, and any other path gets an empty object. The app starts at its launcher, restores the sign-in and routes the phone to its main
     * screen, which is returned. [flags] are the operator's feature flags; the test's @After calls [endSignedIn].
     */
    fun startSignedIn(flags: String = """{"allow_anonymous_mode": false, "enable_background_vending": true}"""): MainActivity {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                paths.add(path)
                request.body.clone().readUtf8().takeIf { it.isNotEmpty() }?.let { sent.add(path to it) }
                val start = JobTestSupport.startAnswer(request)
                if (path.contains("/client_config.json")) {
                    // Joined as text: the start reads some keys as the number types the text gives.
                    val config = start!!.getBody()!!.readUtf8().trim().removeSuffix("}")
                    return MockResponse().setBody(config + "," + operatorConfig + CONFIG.trim().removePrefix("{"))
                }
                return start?.takeIf { routes.keys.none { path.contains(it) } } ?: answer(path, MockResponse().setBody("{}"))
            }
        }
        server.start()
        current = this
        PendingAlertState.dialogShowing = false
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, flags)
        val token = Token().apply { accessToken = "mobi-stored"; refreshToken = "mobi-refresh"; expiresIn = 3600 }
        AppManager.getDependencyProvider().getAuthController()
            .saveAuthenticationInfo(AuthenticationInfo.create(token, null, 0), TimeUtils.currentTimeSecs())
        val shell = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        // After an earlier test in the same JVM the start may recreate the shell (a new instance routes), so its
        // first instance is then destroyed rather than finished.
        JobTestSupport.waitUntil { shell.isFinishing || shell.isDestroyed }
        mainScreen = JobTestSupport.awaitStarted(MainActivity::class.java)
        return mainScreen.get()
    }

    /** After a signed-in start: ends the start's waits and the provider it chose, and stops the mock. */
    fun endSignedIn() {
        JobTestSupport.endSignInWait()
        VidManager.getInstance().reset()
        stop()
    }

    /** Runs the start's dictionary task: the operator's strings from the back end's dictionary file. */
    fun loadDictionary(): PhoneBackEnd {
        val app = RuntimeEnvironment.getApplication()
        assertNull(JobTestSupport.run(LoadDictionaryTask((AppManager.component as ConnectComponentImpl).networkConfig,
            LocalBroadcastManager.getInstance(app), app)))
        return this
    }

    fun stop() {
        // A request the app still has in flight (the guide's next batch) can keep the server's queue past its 5 s wait
        // for shutdown; that says nothing of the job, whose checks have run.
        try {
            server.shutdown()
        } catch (e: java.io.IOException) {
        }
        current = null
    }

    companion object {
        /** The back end the running test started, whose requests a failed wait reports. */
        var current: PhoneBackEnd? = null

        const val CONFIG = """{"main_nav": "{}", "dictionary_filename": "dictionary_en.json",
            "supported_languages": [{"code": "en"}], "epg_arrow_focus_enabled": false, "module_metadata_formats": {
            "series": ["{title}", "{genre}", "", ""], "movie": ["{title}", "{genre}", "", ""],
            "episode": ["{title}", "{subtitle}", "", ""], "vod": ["{title}", "{genre}", "", ""],
            "channel": ["{title}", "", "", ""]}}"""

        /** A search reply whose hits are series named [names]. */
        fun seriesHits(vararg names: String) = hits(names.mapIndexed { i, name ->
            """{"result": {"ref_id": "s$i", "ref_type": "series", "series": {"id": "s$i", "name": "$name", "latest_duration": 1800}}}""" })

        /** A shared-grouping search reply whose hits are movies (shared references in the movies category) named [names]. */
        fun movieHits(vararg names: String) = hits(names.mapIndexed { i, name ->
            """{"result": {"ref_id": "m$i", "ref_type": "shared_ref", "shared_ref": {"id": "m$i", "name": "$name", "category": ["movies"]}}}""" })

        private fun hits(items: List<String>) = """{"total": ${items.size}, "hits": [${items.joinToString(",")}]}"""

        /** The non-empty texts of the TextViews under [root] that are on screen. */
        fun shownTexts(root: View): List<String> {
            val texts = ArrayList<String>()
            fun walk(view: View) {
                if (view is TextView && view.isShown && view.text.isNotEmpty()) texts.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(root)
            return texts
        }

        /** Every non-empty TextView text under [root], shown or not (for failure messages). */
        fun allTexts(root: View): List<String> {
            val texts = ArrayList<String>()
            fun walk(view: View) {
                if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(root)
            return texts
        }

        /** For failure messages: the ancestors that keep each missing text off screen. */
        private fun hidden(root: View, texts: List<String>): String {
            val out = StringBuilder()
            fun walk(view: View) {
                if (view is TextView && view.text.toString() in texts && !view.isShown) {
                    out.append(" [").append(view.text).append(":")
                    var v: View? = view
                    while (v != null) {
                        if (v.visibility != View.VISIBLE) out.append(" ").append(v.javaClass.simpleName).append("#").append(v.visibility)
                        v = v.parent as? View
                    }
                    out.append(if (view.isAttachedToWindow) " attached" else " detached").append("]")
                }
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(root)
            return out.toString()
        }

        /** Taps the shown text [text] under [root]: the touch reaches whichever view around it takes it. */
        fun tap(root: View, text: String) {
            JobTestSupport.settle(root)
            fun find(view: View): TextView? {
                if (view is TextView && view.isShown && view.text.toString() == text && view.getGlobalVisibleRect(android.graphics.Rect())) return view
                if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
                return null
            }
            JobTestSupport.tap(find(root) ?: throw AssertionError("no $text shown in " + shownTexts(root)))
        }

        /** Lets the main looper's clock run until [done] holds. */
        fun waitUntilShown(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 30_000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
            assertTrue("condition reached; requests: " + current?.paths?.filter { it != "/" }, done())
        }

        /** Lets the main looper's clock run (replies, layout passes) until [root] shows all of [texts]. */
        fun waitShown(root: () -> View, vararg texts: String) {
            val end = System.currentTimeMillis() + 30_000
            while (!shownTexts(root()).containsAll(texts.toList()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
            assertTrue("shown: " + texts.toList() + " in " + shownTexts(root()) + " (all: " + allTexts(root()) + ")" + hidden(root(), texts.toList()) + "; requests: " + current?.paths?.filter { it != "/" },
                shownTexts(root()).containsAll(texts.toList()))
        }
    }
}
