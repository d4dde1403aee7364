package alert

import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 43 (TV): the emergency alert screen; without a channel to tune to it offers only dismiss, which ends the alert. */
@RunWith(RobolectricTestRunner::class)
class EanAlertJobTest {

    @Test
    fun dismissingTheAlertEndsItAndRemembersItsId() {
        AppManager.getDependencyProvider().clientConfig.values["emergency_alert_auto_dismiss_duration"] = 120
        var ended = false
        val alert = EanAlertRenderer().apply {
            setAlertId("ean-1")
            setAlertEmitter(object : EanAlertRenderer.AlertEmitter {
                override fun onComplete() { ended = true }
                override fun onSuccess(channel: EpgChannel) {}
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, alert).commitNow()

        assertEquals(View.GONE, alert.requireView().findViewById<View>(R.id.ean_alert_btn_force_tune)!!.visibility)
        assertEquals("ean-1", AppPreferences.getInstance().preferences.getString("last_ean_alert_id", null))
        alert.requireView().findViewById<Button>(R.id.ean_alert_btn_dismiss)!!.performClick()
        assertTrue(ended)
        assertEquals(null, alert.dismissTimer)
    }
}
