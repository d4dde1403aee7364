package com.symerex.client.connect.tv

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.featureflags.FeatureFlagStore
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.login.LoginActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A TV start that signs in against a made-up operator back end: the start and the sign-in are answered by
 * [JobTestSupport.startAnswer] (its client config with the entries [config] adds, the viewer's profile marked as at
 * home, with the members [profile] adds), the job's own requests by [answer] (null: an empty object).
 */
class TvSignIn(private val config: String = "", private val profile: String = "", private val answer: (RecordedRequest) -> MockResponse?) {
    val server = MockWebServer()
    val paths = CopyOnWriteArrayList<String>()
    lateinit var shell: ActivityController<MainShellActivity>

    /** The app's activities that the start opened. */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    /** The app's activities that are started and not stopped, as the system sees them. */
    private val started = CopyOnWriteArrayList<Activity>()
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) { started.add(activity) }
        override fun onActivityStopped(activity: Activity) { started.remove(activity) }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Launches the TV app (with [intent], if given), chooses the provider and signs in; returns the TV controller.
     * The operator's feature flags are the sign-in flags, deep links allowed before a profile is picked (the account
     * has two profiles, so the TV asks who is watching), and [extraFlags].
     */
    fun start(extraFlags: String = "", intent: Intent? = null): TvControllerFragment {
        val flags = JobTestSupport.SIGN_IN_FLAGS.replace("}", ", \"deep_link_always_allowed\": true$extraFlags}")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path!!)
                val start = JobTestSupport.startAnswer(request)
                if (start != null && request.path!!.contains("/client_config.json")) {
                    // The operator offers no OTT sign-up page, row headers take no focus and recents are not filtered by
                    // what is playable now.
                    val entries = listOf("\"enable_ott_signup_screen\":false,\"header_focus_enabled\":false,\"is_playable_filter_enabled\":false",
                        config).filter { it.isNotEmpty() }.joinToString(",")
                    return MockResponse().setBody(start.getBody()!!.readUtf8().trimEnd().removeSuffix("}") + ",$entries}")
                }
                if (start != null && request.path!!.contains("profile")) {
                    // The viewer is at home: the operator marks the account's profile so.
                    return MockResponse().setBody(start.getBody()!!.readUtf8().replace("{\"profile_id\": \"p1\"",
                        "{$profile\"extended_property\": [{\"name\": \"home_indicator\", \"value\": \"yes\"}], \"profile_id\": \"p1\""))
                }
                return start ?: answer(request) ?: MockResponse().setBody("{}")
            }
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, flags)
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
        shell = if (intent == null) Robolectric.buildActivity(MainShellActivity::class.java).setup()
            else Robolectric.buildActivity(MainShellActivity::class.java, intent).setup()
        controllers.add(shell)
        controllers.add(JobTestSupport.chooseProvider(JobTestSupport.PROVIDER))
        val login = JobTestSupport.awaitStarted(LoginActivity::class.java)
        controllers.add(login)
        JobTestSupport.submitSignIn(login.get(), "viewer@example.com", JobTestSupport.GOOD_PASSWORD)
        JobTestSupport.waitUntil { tv()?.view != null && tv()!!.fragmentNavigator.currentFragment != null }
        return tv()!!
    }

    fun tv() = shell.get().supportFragmentManager.findFragmentById(R.id.main_shell_container) as? TvControllerFragment

    /** The user leaves the app (Home): every started activity of the app is paused and stopped. */
    fun leaveApp() {
        for (controller in controllers) if (controller.get() in started) controller.pause().stop()
    }

    fun stop() {
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(tracker)
        JobTestSupport.endSignInWait()
        server.shutdown()
        VidManager.getInstance().reset()
    }
}
