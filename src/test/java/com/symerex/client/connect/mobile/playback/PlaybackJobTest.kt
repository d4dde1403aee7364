package com.symerex.client.connect.mobile.playback

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackJobTest {

    @Test
    fun thePlayerStartsIdleWithAMediaSessionOnItsVideoView() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MobilePlaybackFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertNotNull(fragment.mediaSession)
        assertEquals(MobilePlaybackFragment.PlaybackMode.IDLE, fragment.playbackMode)
    }
}
