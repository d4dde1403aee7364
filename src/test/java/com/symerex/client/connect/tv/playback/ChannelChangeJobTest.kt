package com.symerex.client.connect.tv.playback

import com.symerex.client.connect.core.JobTestSupport
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import app.mainmenu.MainMenuFragment
import android.view.KeyEvent
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.ChannelData
import com.symerex.platform.identity.dto.Token
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** Job 8: on live TV (menus hidden) the channel-up key steps to the next purchased channel of the guide. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class ChannelChangeJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun channel(id: String, number: Long) = EpgChannel(ChannelData().apply {
        this.id = id; region = "national"; name = id; channel_number = number
        sku_ids = listOf("s1"); is_out_of_home_playback_enabled = true
    })

    /** The account has bought the offer "s1", as the vending refresh learns it from the back end. */
    private fun purchaseSku() {
        val vending = JobTestSupport.vendingSelling(server, "s1", "s1")
        val auth = AppManager.component.authController
        auth.saveAuthenticationInfo(AuthenticationInfo(Token().apply { accessToken = "a"; refreshToken = "r" }, null), 0)
        vending.switchToAuthenticatedSource("user", auth)
        vending.purchases.refresh().blockingAwait(10, TimeUnit.SECONDS)
    }

    @Test
    fun channelUpOnLiveTvTunesTheNextChannel() {
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        activity.proceed()
        shadowOf(Looper.getMainLooper()).idle()
        val tv = activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) as TvControllerFragment
        purchaseSku()
        val first = channel("c1", 1)
        val second = channel("c2", 2)
        AppManager.mainController.epgRepository.setChannels(listOf(first, second))
        tv.userExperienceModel.content = ContentDataFactory.fromChannel(first)
        // Live playback reports playing to the main menu, which then lets the menus hide.
        (tv.fragmentNavigator.currentFragment as MainMenuFragment).playbackController!!.playbackStateCallback!!
            .onPlaybackStateChanged(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build())
        tv.fragmentNavigator.hideUI()
        shadowOf(Looper.getMainLooper()).idle()

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP))
        shadowOf(Looper.getMainLooper()).idle()

        val helper = tv.fragmentNavigator.currentFragment!!.channelChangeHelper
        assertEquals(second, helper.currentChannel)
        // The loading screen already shows the next channel while the debounced player starts it.
        assertEquals("2", tv.fragmentNavigator.loadingFragment.viewHolder!!.channelNumberText.text.toString())
    }
}
