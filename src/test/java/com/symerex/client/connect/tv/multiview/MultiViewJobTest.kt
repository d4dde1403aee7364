/*
 * Exercises the multiview screen under Robolectric in two ways. The first test signs a TV in
 * against a scripted back end that serves purchases, offers, a failing recents call, and two
 * channels with their airing programs. It then opens the screen by deep link and checks the tile
 * texts, layout and D-pad focus order. The second test adds the fragment twice to a bare activity
 * under an active profile and checks that the tutorial overlay shows only the first time. tearDown
 * stops any signed-in app held in app and resets the VidManager singleton, so the next case starts
 * fresh.
 */
package com.symerex.client.connect.tv.multiview

import android.net.Uri
import android.view.KeyEvent
import app.dialog.PendingAlertState
import app.resources.VidManager
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvBackEnd
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.robolectric.annotation.Config
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.profile.LocalProfileData
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 12: the multiview screen's tutorial, and signed in, its tiles showing the lineup's channels and their airing programs. */
@RunWith(RobolectricTestRunner::class)
class MultiViewJobTest {

    /**
     * Kept in a field so tearDown can stop the app even when an assertion fails partway; it stays
     * null in the tutorial test, which never signs in.
     */
    private var app: SignedInTv? = null

    @After
    fun tearDown() {
        app?.stop()
        VidManager.getInstance().reset()
    }

    /**
     * The program started 600 s ago and ends 3000 s ahead, so it airs now; at a clock of 1,000,000
     * s the range is 999,400 to 1,003,000, which matches duration 3600.
     */
    private fun programs(id: String, name: String, channel: String): MockResponse {
        val now = System.currentTimeMillis() / 1000
        return MockResponse().setBody("""{"total":1,"programs":[{"id":"$id","name":"$name","channel_id":"$channel",""" +
            """"category":["series"],"start_time":${now - 600},"end_time":${now + 3000},"duration":3600}]}""")
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theMultiviewLinkShowsTheChannelsProgramsInItsTiles() {
        val app = SignedInTv { request ->
            val path = request.path!!
            when {
                // The when takes the first matching branch, so each program route has to check
                // both the programs path and its own channel id.
                path.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"live","sku_ids":["s1"]}]}""")
                path.contains("/offers.json") -> MockResponse().setBody(
                    """{"offers":[{"offer_id":"o1","name":"Live","offer_type":"live","sku":["s1"]}]}""")
                // A harmless slip: the recents service fails, so the tiles fill from the lineup.
                path.contains("recents") -> MockResponse().setResponseCode(500)
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(
                    SignedInTv.channel("c1", "One", 1), SignedInTv.channel("c2", "Two", 2)))
                path.contains("/programs.json") && path.contains("channels=c1") -> programs("p1", "Morning News", "c1")
                path.contains("/programs.json") && path.contains("channels=c2") -> programs("p2", "Cooking Hour", "c2")
                else -> null
            }
        }.signIn("""{"allow_anonymous_mode": false, "enable_multi_vid": true, "enable_background_vending": true}""")
        this.app = app

        // The lineup loads after sign-in; the screen reads it once, as it opens.
        app.await("the lineup loads") { (AppManager.appDependencies as ConnectComponentImpl).epgManager.getVisibleChannels().size == 2 }
        // No alert is pending, so the multiview link is routed.
        PendingAlertState.dialogShowing = false
        app.tv.deepLinkHandler!!.handleDeepLink(Uri.parse("https://localhost/action/@/navigate/multiview"), app.tv.requireContext(), false)
        // The cast on the next line depends on this wait having seen a MultiViewFragment as the
        // current fragment.
        app.await("multiview opens") { app.tv.fragmentNavigator.currentFragment is MultiViewFragment }
        val screen = app.tv.fragmentNavigator.currentFragment as MultiViewFragment
        // requireView throws while the view is null, so this wait has to pass before the texts are
        // read.
        app.await("multiview shows its tiles") { screen.view != null }
        // The label is built once, before waiting starts, so it records the texts bound at that
        // moment rather than at the timeout.
        app.await("tiles show programs " + SignedInTv.boundTexts(screen.requireView())) {
            listOf("Morning News", "Cooking Hour").all { it in SignedInTv.boundTexts(screen.requireView()) }
        }
        // The view model lists the channels in lineup-number order, One (1) before Two (2).
        assertEquals(listOf("One", "Two"), screen.viewModel!!.channels.value!!.map { it.channel.name })
        // The four tiles lie apart inside the window, as does each part of a tile's footer.
        val tiles = screen.multiViewItems.map { it.borderLayout }
        // Checks that no two of the four tile borders overlap.
        JobTestSupport.assertApart(*tiles.toTypedArray())
        // The fourth tile's footer root is checked together with the tiles, so that footer also
        // has to fit inside the window.
        JobTestSupport.assertInWindow(*tiles.toTypedArray(), screen.binding.forthMultiView.footerBinding.root)
        val footer = screen.binding.firstMultiView.footerBinding
        JobTestSupport.assertApart(footer.ivChannelLogo, footer.tvChannelNumber, footer.tvProgramTitle, footer.tvProgramDetails)
        // A 2x2 grid: from the first tile the remote moves RIGHT, DOWN, LEFT and UP to each tile in turn.
        assertTrue(tiles[0].isFocused)
        // With tiles indexed row by row (0 1 on top, 2 3 below), the keys lead 0 to 1 to 3 to 2
        // and back to 0.
        for ((key, tile) in listOf(KeyEvent.KEYCODE_DPAD_RIGHT to 1, KeyEvent.KEYCODE_DPAD_DOWN to 3, KeyEvent.KEYCODE_DPAD_LEFT to 2, KeyEvent.KEYCODE_DPAD_UP to 0)) {
            app.dpad(key)
            assertTrue("tile $tile after key $key: focus ${app.shell.window.decorView.findFocus()}", tiles[tile].isFocused)
        }
        // The failure message lists every path that was sent.
        assertTrue(app.paths.toString(), app.paths.any { it.contains("recents") })
    }

    @Test
    fun multiviewShowsItsTutorialOnceAndBackDismissesItForTheProfile() {
        (AppManager.appDependencies as ConnectComponentImpl).profileManager.mProfilesInfo.get().activeProfile = Profile().apply { profile_id = "p1" }
        // saveProfiles stores the local profile p1 in AppPreferences before either fragment is
        // created.
        LocalProfileDataManager(AppPreferences.getInstance()).apply {
            setActiveProfile(LocalProfileData().apply { profile_id = "p1" })
            saveProfiles()
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val first = MultiViewFragment()
        // commitNow runs the transaction synchronously, so binding and controllers are ready on
        // the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, first).commitNow()
        assertEquals(4, first.controllers.size)
        assertEquals(View.VISIBLE, first.binding.mvTutorialOverlay.visibility)

        // A true return means the fragment consumed BACK.
        assertTrue(first.handleKeyUp(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertEquals(View.GONE, first.binding.mvTutorialOverlay.visibility)

        // A second instance in the same activity shows that the dismissal outlasts the first
        // fragment.
        val second = MultiViewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, second).commitNow()
        assertEquals(View.GONE, second.binding.mvTutorialOverlay.visibility)
    }
}
