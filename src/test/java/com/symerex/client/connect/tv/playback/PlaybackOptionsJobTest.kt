package com.symerex.client.connect.tv.playback

import com.symerex.client.connect.core.datasources.ContentData
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackOptionsJobTest {

    @Test
    fun optionsOverlayHostsTheOptionsRowForTheContent() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PlaybackOptionsOverlayFragment().apply { contentData = ContentData().apply { dataType = ContentData.Type.VOD; refType = "vod" } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.childFragmentManager.executePendingTransactions()
        assertTrue(fragment.childFragmentManager.findFragmentByTag("PlaybackOptionsOverlayTag") === fragment.rowFragment)
        assertTrue(fragment.rowFragment.isAdded)
    }
}
