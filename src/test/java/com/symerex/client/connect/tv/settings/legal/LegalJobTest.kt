package com.symerex.client.connect.tv.settings.legal

import android.view.View
import com.fortcollins.tv.platform.R
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LegalJobTest {

    @Test
    fun legalMenuAlwaysOffersTheTermsAndHidesNielsenWhileItsLoggingIsOff() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LegalMenuFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view: View = fragment.view!!
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.tv_legal_menu_option_terms_condition).visibility)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.tv_legal_menu_option_about_nielsen).visibility)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.tv_legal_menu_option_about_nielsen_separator).visibility)
        view.requireViewById<View>(R.id.tv_legal_menu_option_terms_condition).performClick()
        assertEquals(R.id.tv_legal_menu_option_terms_condition, fragment.focusedViewId)
    }
}
