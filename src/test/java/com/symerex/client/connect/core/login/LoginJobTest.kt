/*
 * Drives the phone app's start through sign-in, with a mock HTTP server standing in for the back
 * end. Each test installs a dispatcher, starts the server and points the app's REST calls at it
 * through JobTestSupport. It then builds the shell activity under Robolectric and follows the
 * screens the start launches. The tests cover field and credential errors, the hand-over to the
 * main screen, a retry alert after a failed profile fetch, the body of a forced token refresh and
 * the operator picker. Any path a dispatcher does not single out falls to
 * JobTestSupport.startAnswer, and then to an empty JSON object.
 */
package com.symerex.client.connect.core.login

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.operator.OperatorDialog
import app.featureflags.FeatureFlagStore
import app.resources.VidManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.login.LoginActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 37: from the launcher the start prompts sign-in; field and password errors show, a good password signs in. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own unstarted server, and
     * tearDown shuts it.
     */
    private val server = MockWebServer()

    /** The chosen provider is kept in the app's preferences, which outlive a test. */
    @After
    fun tearDown() {
        // Ends any sign-in wait a test left pending, so the next test's start does not inherit it.
        JobTestSupport.endSignInWait()
        server.shutdown()
        // VidManager is reached through getInstance, so its state would otherwise carry into the
        // next test.
        VidManager.getInstance().reset()
    }

    /**
     * This test has no doc comment: it checks the username error, the wrong-password error and a
     * good sign-in, in that order, on one login screen.
     */
    @Test
    fun theStartPromptsSignInAndAGoodPasswordReachesTheMainScreen() {
        // Unknown paths get status 200 with "{}" (MockResponse's default code), so the start is
        // never left without an answer.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        // The server is started before pointMobiAt takes its address, and the flags are loaded
        // before the shell is built, so the start reads the sign-in flags.
        server.start()
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, JobTestSupport.SIGN_IN_FLAGS)
        // setup() runs the shell through create, start, postCreate, resume and visible, which sets
        // the start going.
        val shell = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        JobTestSupport.chooseProvider(JobTestSupport.PROVIDER)

        // Waits until the start has launched LoginActivity; get() returns the live activity for
        // the field lookups.
        val login = JobTestSupport.awaitStarted(LoginActivity::class.java).get()
        val username = login.findViewById<EditText>(R.id.login_edit_username)!!
        val password = login.findViewById<EditText>(R.id.login_edit_passwd)!!
        // An empty username is refused on the screen itself, and the error lands on the username
        // field, not the password field.
        JobTestSupport.submitSignIn(login, "", JobTestSupport.GOOD_PASSWORD)
        assertEquals(login.getString(R.string.error_invalid_email), username.error?.toString())

        // A wrong password has to go to the server, so its error arrives later and waitUntil polls
        // the password field until it is set.
        JobTestSupport.submitSignIn(login, "viewer@example.com", "wrong-pass")
        JobTestSupport.waitUntil { password.error != null }
        assertEquals(login.getString(R.string.error_incorrect_credentials), password.error.toString())

        JobTestSupport.submitSignIn(login, "viewer@example.com", JobTestSupport.GOOD_PASSWORD)
        // MainActivity's tabs are another screen's job: the start hands over to it with its intent.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity on the next
        // line consumes that same intent and reads its allow_app_launch extra.
        JobTestSupport.waitUntil { app.peekNextStartedActivity()?.let { JobTestSupport.activityOf(it) } == MainActivity::class.java.name }
        assertTrue(app.nextStartedActivity.getBooleanExtra("allow_app_launch", false))
        // Once it has handed over, the shell is finishing and the login controller reports
        // LoggedIn.
        assertTrue(shell.isFinishing)
        assertEquals(LoginStatus.LoggedIn, AppManager.getDependencyProvider().loginController.loginStatus)
    }

    /** The profile list fails once with a server error after a good password: the alert's Try again signs in. */
    @Test
    fun aServerErrorAfterTheGoodPasswordIsTriedAgainFromTheAlert() {
        // Only the first profiles.json request gets the 503: the dispatcher sets failed as it
        // answers, and every later profiles request goes to startAnswer.
        var failed = false
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.contains("/profiles.json") && !failed) MockResponse().setResponseCode(503).also { failed = true }
                else JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, JobTestSupport.SIGN_IN_FLAGS)
        Robolectric.buildActivity(MainShellActivity::class.java).setup()
        JobTestSupport.chooseProvider(JobTestSupport.PROVIDER)
        val login = JobTestSupport.awaitStarted(LoginActivity::class.java).get()
        JobTestSupport.submitSignIn(login, "viewer@example.com", JobTestSupport.GOOD_PASSWORD)

        // Requiring failed as well as a showing dialog means the alert being read is one shown
        // after the 503 was served.
        JobTestSupport.waitUntil { failed && ShadowDialog.getLatestDialog()?.isShowing == true }
        // Try again is the alert's negative button; its label is checked against the try_again
        // string before it is tapped.
        val retry = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(login.getString(R.string.try_again), retry.text.toString())
        JobTestSupport.tap(retry)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The retried profile fetch gets the normal answer, so the start goes on to MainActivity
        // and the status becomes LoggedIn.
        JobTestSupport.waitUntil { app.peekNextStartedActivity()?.let { JobTestSupport.activityOf(it) } == MainActivity::class.java.name }
        assertEquals(LoginStatus.LoggedIn, AppManager.getDependencyProvider().loginController.loginStatus)
    }

    /** A refresh that keeps the current token on failure sends the profile's external IP as the client IP. */
    @Test
    fun aRefreshKeepingTheCurrentTokenSendsTheProfilesIpAsTheClientIp() {
        // Body of the tokens.json request, set by the dispatcher; it stays null if no refresh
        // reaches the server, and then the !! below fails the test.
        var refresh: String? = null
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // Any tokens.json request gets a new access and refresh token pair, and its body
                // is recorded.
                request.path!!.contains("/tokens.json") -> MockResponse().setBody(
                    """{"access_token":"mobi-2","refresh_token":"mobi-refresh-2","expires_in":3600}""").also { refresh = request.body.readUtf8() }
                // Profile responses reuse startAnswer's body, with an extended_property list
                // holding an ip entry spliced in after eula_accepted; the splice only happens if
                // that body contains the exact text being replaced.
                request.path!!.matches(Regex(".*/(profiles|current/profile)\\.json.*")) -> MockResponse().setBody(JobTestSupport.startAnswer(request)!!.getBody()!!.readUtf8()
                    .replace("\"eula_accepted\": \"true\"", "\"eula_accepted\": \"true\", \"extended_property\": [{\"name\": \"ip\", \"value\": \"203.0.113.7\"}]"))
                else -> JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
            }
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        // signIn runs a whole start against this dispatcher, so the profile carrying the ip is
        // fetched during sign-in.
        assertEquals(LoginStatus.LoggedIn, JobTestSupport.signIn())

        // forceRefresh runs on its own thread, and the test polls that thread until it ends before
        // reading the captured body.
        val forced = Thread { AppManager.component.authController.forceRefresh(true) }.apply { start() }
        JobTestSupport.waitUntil { !forced.isAlive }
        // The refresh body must hold the profile's ip as client_ip; on failure the body itself is
        // the assertion message.
        assertTrue(refresh, refresh!!.contains("\"client_ip\":\"203.0.113.7\""))
    }

    /**
     * This test has no doc comment: with the small-operator edition and no saved operator, the
     * sign-in screen lists the back end's operators and a tap on one selects it.
     */
    @Test
    fun aSmallOperatorEditionPicksItsOperatorFromTheBackEndList() {
        // Only paths under /platform/v1/vid/smalloperator get the two-entry operator list;
        // everything else falls back to the start answers.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.startsWith("/platform/v1/vid/smalloperator")) MockResponse().setBody(
                    """{"operator_list":[{"operator_name":"North Valley Cable"},{"operator_name":"River TV"}]}""")
                else JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        // These flags replace SIGN_IN_FLAGS: anonymous mode is off and the small-operator edition
        // is on.
        FeatureFlagStore.loadFlags(AppManager.instance, "{\"allow_anonymous_mode\": false, \"is_small_operator_edition\": true}")
        Robolectric.buildActivity(MainShellActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The login screen is not awaited through JobTestSupport here. The test waits for its
        // intent and builds the activity from it, which keeps the controller for the lifecycle
        // calls at the end.
        JobTestSupport.waitUntil { app.peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        val controller = Robolectric.buildActivity(LoginActivity::class.java, app.nextStartedActivity).setup()

        // Without a saved operator the sign-in screen opens the picker, which lists the back end's operators.
        val picker = ShadowDialog.getLatestDialog() as OperatorDialog
        val list = picker.operatorRecyclerView
        // The list is filled from the back end, so the test polls until the adapter holds both
        // entries.
        JobTestSupport.waitUntil { list.adapter!!.itemCount == 2 }
        list.scrollToPosition(1)
        // Under Robolectric the RecyclerView has no window to size it, so it is measured and laid
        // out by hand at 480 by 800. Without that layout, findViewHolderForAdapterPosition finds
        // no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("River TV", row.findViewById<TextView>(R.id.operator)!!.text.toString())
        // Tapping the second row is expected to show its name on the screen, store it as the
        // operator in AppPreferences and close the picker.
        JobTestSupport.tap(row)

        assertEquals("River TV", controller.get().findViewById<TextView>(R.id.txt_selected_operator_name)!!.text.toString())
        assertEquals("River TV", AppPreferences.getInstance().getOperator().operatorName)
        assertTrue(!picker.isShowing)
        // Leaving the sign-in screen ends the start's wait for credentials.
        controller.pause().stop().destroy()
    }
}
