package com.symerex.client.connect.mobile.vidselection

import android.view.View
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.util.AppPreferences
import app.resources.VidManager
import com.symerex.client.connect.core.login.LoginStatus
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** Job 36: the provider list comes from MOBI vid_list.json; a tap on a live provider saves it as the selected VID. */
@RunWith(RobolectricTestRunner::class)
class VidSelectionJobTest {

    private val server = MockWebServer()

    /** The app's preferences outlive a test; the saved VID would change the carrier of the next one. */
    @After
    fun stop() {
        JobTestSupport.endSignInWait()
        server.shutdown()
        VidManager.getInstance().reset()
    }

    /** The paths the provider list's mock was asked for. */
    private val asked = CopyOnWriteArrayList<String>()

    private fun launch(body: String): VidSelectionActivity {
        // The list is answered by its path: the app's connectivity probes (HEAD and GET /) reach the mock at the same time.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                asked.add(request.path!!)
                return if (request.path!!.contains("/vid_list.json")) MockResponse().setBody(body) else MockResponse()
            }
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        return Robolectric.buildActivity(VidSelectionActivity::class.java).setup().get()
    }

    @Test
    fun liveProvidersAreListedAndTheTappedOneIsSaved() {
        val activity = launch("""{"vid_list": [
            {"display_name": "Acme Cable", "carrier": "acme", "product": "connect", "version": "1.0", "vid_status": "live"},
            {"display_name": "Beta TV", "carrier": "beta", "product": "connect", "version": "1.0", "vid_status": "inactive"}]}""")
        JobTestSupport.waitUntil { activity.recyclerView.adapter != null }

        assertTrue(asked.toString(), "/core/v5/vids/connect/vid_list.json" in asked)
        assertEquals(1, activity.recyclerView.adapter!!.itemCount)
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        activity.recyclerView.layout(0, 0, 1080, 1920)
        JobTestSupport.tap(activity.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.txt_vid_display_name)!!)

        assertTrue(VidManager.getInstance().isVidSelected())
        assertEquals("acme", AppPreferences.getInstance().selectedVid.carrier)
    }

    /** Signed in through the provider list: the chosen provider's carrier, not the default one, names the start's and every later MOBI call. */
    @Test
    fun theChosenProvidersCarrierNamesTheConfigAndEveryLaterCall() {
        val paths = CopyOnWriteArrayList<String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path!!)
                return JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
            }
        }
        server.start()
        JobTestSupport.pointMobiAt(server)

        assertEquals(paths.toString(), LoginStatus.LoggedIn, JobTestSupport.signIn())
        assertTrue(paths.toString(), paths.any { it.startsWith("/core/v5/config/acme/connect/1.0/client_config.json?") })
        assertTrue(paths.toString(), paths.none { "/mobi/connect/" in it })
    }

    @Test
    fun withoutLiveProvidersTheEmptyMessageShows() {
        val activity = launch("""{"vid_list": [{"display_name": "Beta TV", "vid_status": "inactive"}]}""")
        JobTestSupport.waitUntil { activity.emptyMessageView.visibility == View.VISIBLE }

        assertNull(activity.recyclerView.adapter)
    }
}
