package app.catchup

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.TvScreenHost
import com.symerex.client.rest.data.ChannelData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CatchupJobTest {

    @Test
    fun catchupShowsTheEmptyMessageWhenNoChannelOffersCatchup() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val navigator = TvScreenHost.navigator(activity)
        val spinner = (navigator.controller as TvControllerFragment).loadingSpinner
        val channel = EpgChannel(ChannelData().apply { id = "c1"; is_catchup_enabled = false })
        val fragment = CatchupFragment().apply {
            controller = navigator.controller
            channels = listOf(channel)
            recordingsRepo = navigator
            selectedProgram = channel
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, fragment.emptyMessageView.visibility)
        assertEquals(View.INVISIBLE, spinner.visibility)
    }
}
