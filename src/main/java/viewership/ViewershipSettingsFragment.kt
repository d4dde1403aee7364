/*
 * Builds the viewership data sharing setting in code: a vertical layout holding the localized
 * sharing text and a focusable text view that acts as the switch. The manager is created on first
 * view creation unless one was assigned beforehand. The account id is read once per view creation.
 * Each click writes through the manager, then reloads the stored settings to redraw the label.
 */
package viewership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import app.legal.ViewershipDataManager
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager

/**
 * TV viewership data sharing setting: the sharing text and a switch that stores the flipped
 * choice for the account through the manager.
 */
class ViewershipSettingsFragment : TvBaseFragment() {
    /**
     * Assign before the view is created to supply a manager; otherwise onCreateView creates one
     * and keeps it for later views.
     */
    var viewershipSettings: ViewershipDataManager? = null

    override fun getTitle(): String = resources.getString(R.string.viewership_data_sharing)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val manager = viewershipSettings ?: ViewershipDataManager().also { viewershipSettings = it }
        val strings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        val body = TextView(inflater.context)
        body.text = strings.getStringByKey("viewership_data_sharing_text")
        val switch = TextView(inflater.context)
        switch.isFocusable = true
        val accountId = manager.getAccountId()
        // Reads storage on every call, so the label always follows what was last saved; no stored
        // settings shows the off string.
        fun show() {
            val on = manager.loadSettings(accountId)?.accepted ?: false
            switch.text = strings.getResolvedString(if (on) R.string.dns_on else R.string.dns_off)
        }
        show()
        switch.setOnClickListener {
            // Passes the currently stored accepted value, or false when nothing is stored, as
            // saveSettings' second argument, then redraws from storage.
            manager.saveSettings(accountId, manager.loadSettings(accountId)?.accepted ?: false)
            show()
        }
        layout.addView(body)
        layout.addView(switch)
        return layout
    }
}
