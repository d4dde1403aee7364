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

    @Test
    fun postRollCountsDownToTheNextEpisodeUntilAPlaybackKeyStopsIt() {
        val clock = TestScheduler()
        RxJavaHooks.setOnComputationScheduler { clock }
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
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
