package postroll2

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.postroll.CountdownView
import com.symerex.client.connect.core.postroll.PostrollEpisodes
import org.junit.After
import org.junit.Assert.assertFalse
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.platform.identity.dto.Token
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.media.postroll.NextEpisodeLoader
import com.symerex.client.rest.data.VideoOnDemandData
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PostRollJobTest {

    @After
    fun resetHooks() = RxJavaHooks.reset()

    /** The playing episode's season answer holds the next episode; a purchased offer is signed in. */
    @Test
    fun afterAnEpisodeTheLoaderOffersTheNextOneFromTheSeasonAndAMovieEndsWithoutPostRoll() {
        val server = MockWebServer()
        val vending = JobTestSupport.vendingSelling(server, "o1", "sku1")
        val auth = AppManager.component.authController
        auth.saveAuthenticationInfo(AuthenticationInfo(Token().apply { accessToken = "a"; refreshToken = "r" }, null), 0)
        vending.switchToAuthenticatedSource("user", auth)
        vending.purchases.refresh().blockingAwait(10, TimeUnit.SECONDS)
        fun episode(id: String, name: String, number: Int) =
            """{"result":{"ref_id":"$id","ref_type":"vod","vod":{"id":"$id","type":"vod","name":"$name","series_id":"s1","season_number":1,"episode_number":$number,"offers":[{"offer_id":"o1"}]}}}"""
        val vendingAnswers = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                println("REQ " + request.path)
                return if (request.path!!.contains("series_id=s1")) MockResponse().setBody(
                    """{"total":3,"hits":[${episode("e3", "Third", 3)},${episode("e2", "Second", 2)},${episode("e1", "Pilot", 1)}]}""")
                else vendingAnswers.dispatch(request)
            }
        }
        JobTestSupport.pointMobiAt(server)
        val playing = ContentDataFactory.fromVod(VideoOnDemandData().apply { id = "e1"; name = "Pilot"; series_id = "s1"; season_number = 1; episode_number = 1 })
        assertEquals("Second", NextEpisodeLoader().fetchPostRollEpisode(playing).timeout(15, TimeUnit.SECONDS).toBlocking().value()?.title)

        val movie = ContentDataFactory.fromVod(VideoOnDemandData().apply { id = "m1"; name = "Film" })
        assertFalse(NextEpisodeLoader.isEligibleForPostRoll(movie))
        server.shutdown()
    }

    @Test
    fun postRollCountsDownToTheNextEpisodeUntilAPlaybackKeyStopsIt() {
        val clock = TestScheduler()
        RxJavaHooks.setOnComputationScheduler { clock }
        // The app's start-up runs on the IO scheduler before the post-roll's work is made immediate.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        val fragment = PostRollFragment().apply { viewModel = PostrollEpisodes(ContentData(), ContentData(), null) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val countdown = fragment.view!!.findViewById<CountdownView>(R.id.countdown_timer)!!
        assertTrue(fragment.viewModel.shown)
        assertEquals(View.VISIBLE, fragment.view!!.findViewById<View>(R.id.play_next_button)!!.visibility)
        val start = countdown.currentCountdownSeconds

        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(start - 1, countdown.currentCountdownSeconds)

        fragment.handlePlaybackKeyDown(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(start - 1, countdown.currentCountdownSeconds)
    }
}
