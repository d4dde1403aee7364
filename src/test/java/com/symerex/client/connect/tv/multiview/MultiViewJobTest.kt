package com.symerex.client.connect.tv.multiview

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiViewJobTest {

    @Test
    fun multiviewShowsItsTutorialOnceAndBackDismissesItForGood() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val first = MultiViewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, first).commitNow()
        assertEquals(4, first.controllers.size)
        assertEquals(View.VISIBLE, first.binding.mvTutorialOverlay.visibility)

        assertTrue(first.handleKeyUp(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertEquals(View.GONE, first.binding.mvTutorialOverlay.visibility)

        val second = MultiViewFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, second).commitNow()
        assertEquals(View.GONE, second.binding.mvTutorialOverlay.visibility)
    }
}
