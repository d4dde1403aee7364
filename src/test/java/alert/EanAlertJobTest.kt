/*
 * Runs the TV shell under Robolectric against a MockWebServer to check the emergency alert flow
 * end to end. The first and third tests build the shell through tvWithProfile, which answers alert
 * polls from a queue and other paths from canned JSON, then run the post-login step by hand to
 * start polling. The force-tune test signs in through SignedInTv with its own config and routes
 * instead. Queued answers are used in order, and an empty queue answers 404, so each test decides
 * which poll sees an alert.
 */
package alert

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.Profile
import com.symerex.platform.core.dto.ExtendedProperty
import app.connect.component.ConnectComponentImpl
import app.mainmenu.MainMenuFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * Job 43 (TV): once a profile with a FIPS code is chosen, the TV polls that code's alerts; a new alert shows its
 * message, then the EAN screen, whose dismiss button closes it and remembers the alert as shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class EanAlertJobTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, shut
     * down by stop().
     */
    private val server = MockWebServer()
    /**
     * A concurrent queue, because the server takes answers on its own thread while the test thread
     * adds them.
     */
    private val alertAnswers = ConcurrentLinkedQueue<MockResponse>()
    /**
     * Counts only alert requests, so a test can wait until a given poll has been answered.
     */
    private val alertPolls = AtomicInteger()

    @After
    fun stop() = server.shutdown()

    /** The TV shell on the main menu, with a chosen profile whose FIPS code is 008069. */
    private fun tvWithProfile(): TvControllerFragment {
        // Set before start(), so every request, the first included, goes through this routing.
        server.dispatcher = object : Dispatcher() {
            // Client config requests get a 30-second auto-dismiss and a disabled geo-fence check;
            // any other path apart from alerts gets an empty JSON object.
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.contains("/alerts/008069.json")) {
                    alertPolls.incrementAndGet()
                    alertAnswers.poll() ?: MockResponse().setResponseCode(404)
                } else MockResponse().setBody(if (request.path!!.contains("/client_config.json"))
                    """{"emergency_alert_auto_dismiss_duration": 30, "disable_geo_fence_check": true}""" else "{}")
        }
        server.start()
        // Called after start(), once the server is bound and has an address.
        JobTestSupport.pointMobiAt(server)
        // The active profile is set directly, carrying only the fips_code extended property the
        // alert path is built from.
        AppManager.component.profileManager.mProfilesInfo.get().activeProfile = Profile().apply {
            extended_property.add(Gson().fromJson("""{"name":"fips_code","value":"008069"}""", ExtendedProperty::class.java))
        }
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        activity.proceed()
        // Runs the main looper's pending work so the container holds the controller fragment
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) as TvControllerFragment
    }

    /** The step the TV runs after the profile is chosen; it starts the alert poll. */
    private fun afterProfileChosen(tv: TvControllerFragment) = tv.loginFlowController!!.PostLoginStep().run()

    @Test
    fun aPolledAlertShowsItsMessageThenTheEanScreenWhichIsDismissed() {
        // Queued before the shell is built, so the first poll after the post-login step returns
        // this alert.
        alertAnswers.add(MockResponse().setBody("""{"alert_id":"ean-7","alert_message":"Tornado warning for Larimer County"}"""))
        val tv = tvWithProfile()
        val navigator = tv.fragmentNavigator as FragmentNavigator
        afterProfileChosen(tv)

        // The poll answer arrives asynchronously, so the test waits until the alert fragment has a
        // view before reading its text.
        JobTestSupport.waitUntil { (navigator.currentFragment as? EasAlertFragment)?.view != null }
        assertEquals("Tornado warning for Larimer County", (navigator.currentFragment!!.view as TextView).text.toString())

        // The message closes itself after the configured time (30 s, or the bundled 120 s); the EAN screen follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        JobTestSupport.waitUntil { (navigator.currentFragment as? EanAlertRenderer)?.isResumed == true }
        val ean = navigator.currentFragment as EanAlertRenderer
        // The screen shows its message and the dismiss button's word.
        assertEquals(listOf(tv.getString(R.string.ean_alert_text_message), "Dismiss"), TvBackEnd.texts(ean.requireView()))

        // Presses the dismiss button through the window, then idles the looper so the fragment
        // removal runs before the checks.
        SignedInTv.pressOn(tv.requireActivity().window, ean.requireView().findViewById<Button>(R.id.ean_alert_btn_dismiss)!!)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ean.isAdded)
        assertFalse(navigator.currentFragment is EanAlertRenderer || navigator.currentFragment is EasAlertFragment)
        // This stored id is what the third test seeds to keep the same alert from showing again.
        assertEquals("ean-7", AppPreferences.getInstance().preferences.getString("last_ean_alert_id", null))
    }

    @Test
    fun withAForceTuneChannelForTheProfilesRegionTheEanScreenNamesItsButton() {
        // Besides the FIPS code, the profile carries a region whose value is the key the
        // force-tune config maps to channel c2.
        val profile = """{"profile_id":"p1","account_id":"acct-7","first_name":"Ada","user_name":"viewer@example.com","is_admin_profile":"true",""" +
            """"eula_accepted":"true","extended_property":[{"name":"fips_code","value":"008069"},{"name":"region","value":"denver"}]}"""
        // Extends the shared play config with a 30-second auto-dismiss, a 1-second poll period so
        // a queued alert is picked up soon, and a force-tune map from the region to channel c2.
        val app = SignedInTv(SignedInTv.PLAY_CONFIG + ""","emergency_alert_auto_dismiss_duration":30,"disable_geo_fence_check":true,"eas_default_poll_period_secs":1,""" +
            """"ean_force_tune_channel_id":{"denver":"c2"}""") { request ->
            val path = request.path!!
            // Alerts come from the queue, the profile list and current profile from the JSON
            // above, and every other path from the shared live TV routes.
            when {
                path.contains("/alerts/008069.json") -> alertAnswers.poll() ?: MockResponse().setResponseCode(404)
                path.contains("/profiles.json") -> MockResponse().setBody("""{"profiles":[$profile],"profile_stat":{"max":5,"registered":1}}""")
                path.contains("/current/profile.json") -> MockResponse().setBody(profile)
                else -> SignedInTv.liveTv(request)
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        try {
            val navigator = app.tv.fragmentNavigator as FragmentNavigator
            // The alert is queued only once channel c2 is in the lineup, so the force-tune channel
            // is known when the EAN screen appears.
            app.await("the lineup loaded") { (AppManager.getAppDependencies() as ConnectComponentImpl).getEpgManager().getChannelById("c2") != null }
            // The next poll (each second) answers the alert.
            alertAnswers.add(MockResponse().setBody("""{"alert_id":"ean-8","alert_message":"Flood warning"}"""))
            app.await("the alert's message") { (navigator.currentFragment as? EasAlertFragment)?.view != null }
            // 31 seconds passes the configured 30-second auto-dismiss of the message.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            app.await("the EAN screen") { (navigator.currentFragment as? EanAlertRenderer)?.isResumed == true }
            // Channel "Two" is the region's force-tune channel: its button shows, with its word.
            assertEquals(listOf(app.tv.getString(R.string.ean_alert_text_message), "Dismiss", "Tune to channel"),
                TvBackEnd.texts(navigator.currentFragment!!.requireView()))
        } finally {
            // Runs in finally so the app is stopped even when an assertion fails.
            app.stop()
        }
    }

    @Test
    fun anErrorAnswerOrAnAlertShownBeforeBringsNothingUp() {
        // The first poll gets a 500 and the second an alert whose id is already stored as shown;
        // neither may leave the main menu.
        alertAnswers.add(MockResponse().setResponseCode(500))
        alertAnswers.add(MockResponse().setBody("""{"alert_id":"ean-7","alert_message":"Tornado warning"}"""))
        // commit() stores the id before the shell is built, so it is already in place for the
        // second poll.
        AppPreferences.getInstance().prefsEditor.putString("last_ean_alert_id", "ean-7").commit()
        val tv = tvWithProfile()
        val navigator = tv.fragmentNavigator as FragmentNavigator

        afterProfileChosen(tv)
        // The count proves the poll was answered; the short sleep and idle give any resulting UI
        // work time to reach the main looper before the menu is checked.
        JobTestSupport.waitUntil { alertPolls.get() == 1 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(navigator.currentFragment is MainMenuFragment)

        // The next poll answers the alert shown before.
        afterProfileChosen(tv)
        JobTestSupport.waitUntil { alertPolls.get() == 2 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(navigator.currentFragment is MainMenuFragment)
    }
}
