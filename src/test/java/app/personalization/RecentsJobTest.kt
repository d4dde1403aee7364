/*
 * Runs the start's personalization task against a MockWebServer and checks how the recents it
 * loads become resume positions, read through ClientUtils.getResumePosition. signedInWithRecents
 * sets up the dispatcher, points the app's REST settings at the server, makes p1 the active
 * profile, saves a token pair, and runs the task until it reports completion or an error. Each
 * case supplies only the answer to recents requests. The cases then inspect app.prefsModelProxy
 * and the recents paths the dispatcher recorded.
 */
package app.personalization

import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.sequencer.tasks.PersonalizationTask
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.RecentsListItem
import com.symerex.platform.identity.dto.Token
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 42: after sign-in the start's personalization task switches to the profile's recents (ObjectBox) and loads them
 * from MOBI prefs; their positions are where playback resumes.
 */
@RunWith(RobolectricTestRunner::class)
class RecentsJobTest {

    /**
     * A new server per case, shut down by stop() after it.
     */
    private val server = MockWebServer()
    /**
     * Taken from AppManager's static dependency provider, so the task and the assertions read the
     * same profileManager, authController and prefsModelProxy.
     */
    private val app = AppManager.getDependencyProvider()

    @After
    fun stop() = server.shutdown()

    /** Signs profile p1 in against a back end whose recents answer is [answer]; returns the recents paths asked. */
    private fun signedInWithRecents(answer: (RecordedRequest) -> MockResponse): List<String> {
        // Filled on the server's dispatch thread while the test thread reads it, hence a
        // thread-safe list.
        val paths = CopyOnWriteArrayList<String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path!!.contains("/recents.json")) {
                    paths.add(request.path!!)
                    answer(request)
                } else MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        // The active profile and the saved tokens must be in place before the task runs; p1 is the
        // id the recents path has to carry, as the first case checks.
        app.profileManager.mProfilesInfo.get().activeProfile = Profile().apply { profile_id = "p1" }
        app.authController.saveAuthenticationInfo(AuthenticationInfo(Token().apply { accessToken = "a"; refreshToken = "r" }, null), 0)
        // JobTestSupport.run returns null only when the task reported completion, so every case,
        // the 401 one included, requires the start to go on.
        assertNull(JobTestSupport.run(PersonalizationTask(app.prefsModelProxy, RuntimeEnvironment.getApplication())))
        return paths
    }

    @Test
    fun theProfilesRecentsLoadWithTheirPositions() {
        val paths = signedInWithRecents { request ->
            MockResponse().setBody(if (request.path!!.contains("completed=true")) """{"recentlist_items": [
                {"recent_id": "r3", "ref_id": "movie-3", "ref_type": "vod", "duration": "5400", "current_stream_position": "10",
                 "completed": true, "creation_time": 300}]}"""
            else """{"recentlist_items": [
                {"recent_id": "r1", "ref_id": "movie-1", "ref_type": "vod", "duration": "3600", "current_stream_position": "600", "creation_time": 200},
                {"recent_id": "r2", "ref_id": "episode-2", "ref_type": "vod", "duration": "1800", "current_stream_position": "1200", "creation_time": 100},
                {"recent_id": "r4", "ref_id": "movie-4", "ref_type": "vod", "duration": "1800", "current_stream_position": "later", "creation_time": 50}]}""")
        }

        // Two requests are expected, which the answer tells apart by completed=true; the three
        // open items plus the finished one make the four entries the proxy holds.
        assertEquals(2, paths.size)
        assertTrue(paths[0], paths[0].contains("/core/v5.1/prefs/") && paths[0].contains("/p1/recents.json"))
        assertEquals(4, app.prefsModelProxy.getAll().size)
        assertEquals(600L, ClientUtils.getResumePosition("movie-1"))
        assertEquals(1200L, ClientUtils.getResumePosition("episode-2"))
        // A finished one resumes at its end; one whose position is no number starts from the beginning.
        assertEquals(5400L, ClientUtils.getResumePosition("movie-3"))
        // movie-4's position is the text later, not a number, and it resumes at 0.
        assertEquals(0L, ClientUtils.getResumePosition("movie-4"))
    }

    @Test
    fun aPositionWhoseUploadFailsStaysTheResumePosition() {
        // The server holds movie-1 at 600; the upload of the new position fails.
        signedInWithRecents { request ->
            if (request.method == "POST") MockResponse().setResponseCode(500)
            else MockResponse().setBody(if (request.path!!.contains("completed=true")) """{"recentlist_items": []}""" else """{"recentlist_items": [
                {"recent_id": "r1", "ref_id": "movie-1", "ref_type": "vod", "duration": "3600", "current_stream_position": "600", "creation_time": 200}]}""")
        }
        // creation_time is in seconds since the epoch; 1800 differs from the server's 600 so the
        // check can tell which position is kept.
        val item = RecentsListItem().apply { ref_id = "movie-1"; ref_type = "vod"; duration = "3600"; current_stream_position = "1800"; creation_time = System.currentTimeMillis() / 1000 }

        // The POST answered 500 makes saveRecents yield false, yet the resume position read
        // afterwards is the new 1800, not the server's 600.
        assertEquals(false, app.prefsModelProxy.saveRecents(arrayListOf(item)).blockingGet())
        assertEquals(1800L, ClientUtils.getResumePosition("movie-1"))
    }

    @Test
    fun anUnauthorisedAnswerLeavesTheRecentsEmptyAndTheStartGoesOn() {
        // Every recents request gets 401; the task must still complete, and nothing is stored, so
        // an unknown id resumes at 0.
        val paths = signedInWithRecents { MockResponse().setResponseCode(401) }

        assertFalse(paths.isEmpty())
        assertTrue(app.prefsModelProxy.getAll().isEmpty())
        assertEquals(0L, ClientUtils.getResumePosition("movie-1"))
    }

    @Test
    fun withoutAProfileTheRecentsStayLocalAndEmpty() {
        // This case sets no profile, tokens or server itself: refreshModel must return false and
        // the proxy's model must be its local one, with nothing to fetch.
        val proxy = app.prefsModelProxy

        assertFalse(proxy.refreshModel(RuntimeEnvironment.getApplication()))
        assertSame(proxy.localModel, proxy.model)
        assertTrue(proxy.fetchAll().blockingGet().isEmpty())
    }
}
