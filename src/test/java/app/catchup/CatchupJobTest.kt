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
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.TvBackEnd
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CatchupJobTest {

    /** The texts bound into the text views under [view], shown or waiting for focus. */
    private fun boundTexts(view: android.view.View): List<String> =
        if (view is android.widget.TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { boundTexts(view.getChildAt(it)) }
        else emptyList()

    @Test
    @Config(qualifiers = "television")
    fun catchupKeyOpensTheCatchupScreenOverTheGuidesChannels() {
        val now = System.currentTimeMillis() / 1000
        fun channel(id: String, name: String, number: Int) =
            """{"ref_id":"$id","ref_type":"channel","channel":{"id":"$id","type":"channel","region":"national","name":"$name","channel_number":$number,"is_catchup_enabled":true,"catchup_duration":86400,"network":"$name","thumbnail_id":"t$id","thumbnail_formats":["png"],"images":[],"media_class":"live","media_id":"m$id","dai_artifact_type":"","media_aspect_ratio":"16x9","sku_ids":[],"is_location_chk_reqd":false,
                "media":[],"offers":[],"event_media_id":"","category":[],"has_program_data":true,"tuner_position":0,"description":"","drm_rights":[],
                "extended_metadata_attribute":[],"is_recording_enabled":false,"is_timeshift_enabled":false,"timeshift_duration":0,
                "is_out_of_home_playback_enabled":true,"audio_lang":"en","playback_restrictions":[],"regions":[]}}"""
        fun program(id: String, name: String, channel: String) =
            """{"ref_id":"$id","ref_type":"program","program":{"id":"$id","type":"program","name":"$name","channel_id":"$channel","start_time":${now - 7200},"end_time":${now - 3600},"is_catchup_enabled":true,"catchup_duration":86400}}"""
        val backEnd = TvBackEnd { path ->
            when {
                path.contains("ref_types=channel") -> TvBackEnd.hits(channel("c1", "One", 1), channel("c2", "Two", 2))
                path.contains("ref_types=program") -> TvBackEnd.hits(program("p1", "Morning News", "c1"), program("p2", "Cooking Hour", "c2"))
                else -> null
            }
        }
        val tv = backEnd.startTv()
        // The guide's channels load as they do once a user is signed in.
        AppManager.mainController.epgRepository.startLoading().subscribe()
        JobTestSupport.waitUntil { AppManager.mainController.epgRepository.getVisibleChannels().size == 2 }

        assertTrue(tv.keyHandlerHost.actions!!.openCatchUp())
        shadowOf(Looper.getMainLooper()).idle()
        val screen = tv.fragmentNavigator.currentFragment as CatchupScreenFragment
        val catchup = screen.catchupFragment
        assertTrue(catchup.isResumed)
        assertEquals(listOf("One", "Two"), catchup.channels.map { it.name })
        assertTrue(catchup.controller === tv && catchup.recordingsRepo === tv.fragmentNavigator)
        JobTestSupport.waitUntil { catchup.rows != null && catchup.rows.size() == 2 }
        // Each channel's row holds its past program's tile; a tile shows its title while it has focus.
        JobTestSupport.waitUntil { listOf("Morning News", "Cooking Hour").all { name -> boundTexts(screen.view!!).any { it.contains(name) } } }
        backEnd.stop()
    }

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
