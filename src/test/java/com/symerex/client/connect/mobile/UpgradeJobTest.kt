package com.symerex.client.connect.mobile

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import com.symerex.client.connect.core.util.UpgradeManager
import com.symerex.client.rest.data.VersionCheck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 46: a forced upgrade check shows the upgrade screen without cancel; upgrading opens the store and leaves. */
@RunWith(RobolectricTestRunner::class)
class UpgradeJobTest {

    @Test
    fun aForcedUpgradeHidesCancelAndTheUpgradeButtonOpensTheStoreAndClosesTheScreen() {
        UpgradeManager.getInstance().upgradeCheck = Gson().fromJson(
            """{"action":"forced_upgrade","url":"market://details?id=x","message":"Please upgrade"}""", VersionCheck::class.java)
        val activity = Robolectric.buildActivity(ForceUpgradeActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.upgrade_cancel_button)!!.visibility)
        assertEquals("Please upgrade", activity.findViewById<TextView>(R.id.upgrade_textview)!!.text.toString())

        activity.upgradeButton.performClick()

        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=x", store.dataString)
        assertTrue(activity.isFinishing)
    }
}
