package search

import com.symerex.client.connect.tv.TvScreenHost
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchJobTest {

    @Test
    fun searchScreenOpensTheLeanbackSearchWithTheSpeechOrbHidden() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SearchFragment2()
        val navigator = TvScreenHost.navigator(activity)
        fragment.uiFragmentInterface = navigator
        fragment.tvController = navigator.controller
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertTrue(fragment.leanbackSearchFragment is SearchFragment2.LeanbackSearchSupportFragment)
        assertEquals(android.view.View.GONE, fragment.searchOverlayController.speechOrb?.visibility)
    }
}
