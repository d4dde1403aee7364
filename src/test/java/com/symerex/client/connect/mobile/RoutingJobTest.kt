package com.symerex.client.connect.mobile

import android.content.Intent
import android.net.Uri
import app.deeplink.DeepLinkUrls
import app.featureflags.FeatureFlagStore
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.mobile.login.LoginActivity
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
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

/** Job 24: a start with a stored sign-in restores it without asking and routes the phone to the main screen (job 46: also for a TV link). */
@RunWith(RobolectricTestRunner::class)
class RoutingJobTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        JobTestSupport.endSignInWait()
        server.shutdown()
    }

    @Test
    fun aStoredSignInIsRestoredAndThePhoneGoesStraightToTheMainScreen() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, """{"allow_anonymous_mode": false, "enable_background_vending": true}""")
        // The sign-in of an earlier run, as the app's token store keeps it.
        val token = Token().apply { accessToken = "mobi-stored"; refreshToken = "mobi-refresh"; expiresIn = 3600 }
        AppManager.getDependencyProvider().getAuthController()
            .saveAuthenticationInfo(AuthenticationInfo.create(token, null, 0), TimeUtils.currentTimeSecs())

        val shell = Robolectric.buildActivity(MainShellActivity::class.java).setup()

        // The shell finishes once it has routed (the shell the controller holds: the dictionary's arrival may rebuild it in
        // the new language first); the screen it opened is the main screen, and no sign-in was asked for.
        JobTestSupport.waitUntil { shell.get().isFinishing }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = generateSequence { app.nextStartedActivity }.map { JobTestSupport.activityOf(it) to it }.toList()
        assertTrue(started.last { it.first == MainActivity::class.java.name }.second.getBooleanExtra("allow_app_launch", false))
        assertTrue(started.none { it.first == LoginActivity::class.java.name })
        assertEquals(LoginStatus.LoggedIn, AppManager.getDependencyProvider().loginController.loginStatus)

        // Job 46: the links only the shell takes (the TV's /action links), opened on the running phone app, start the
        // shell anew; it opens the phone's main screen on its home tab instead of handing the link to another shell.
        for (link in listOf("https://localhost/action/@/navigate/guide", "https://localhost/action/@/play/vod/m1")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            assertEquals(MainShellActivity::class.java.name, JobTestSupport.activityOf(intent))
            val next = Robolectric.buildActivity(MainShellActivity::class.java, intent).setup().get()
            JobTestSupport.waitUntil { next.isFinishing }
            val opened = generateSequence { app.nextStartedActivity }.toList()
            assertEquals(link, listOf(MainActivity::class.java.name), opened.map { JobTestSupport.activityOf(it) })
            assertEquals(link, DeepLinkUrls.homePath(), opened.single().dataString)
            assertTrue(link, opened.single().getBooleanExtra("allow_app_launch", false))
        }
        // A link of no screen of the app reaches none.
        assertEquals(null, JobTestSupport.activityOf(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/nowhere"))))
    }
}
