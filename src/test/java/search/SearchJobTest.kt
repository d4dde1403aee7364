package search

import android.app.Activity
import app.mainmenu.ActivityHost
import app.mainmenu.TvBaseFragment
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
        fragment.uiFragmentInterface = object : ActivityHost {
            override val activity: Activity = activity
            override fun pushUIFragment(uiFragment: TvBaseFragment?, animated: Boolean) {}
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertTrue(fragment.leanbackSearchFragment is SearchFragment2.LeanbackSearchSupportFragment)
        assertEquals(android.view.View.GONE, fragment.searchOverlayController.speechOrb?.visibility)
    }
}
