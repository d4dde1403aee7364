/*
 * Builds the help screen from the help layout, filling its title and message with strings that the
 * network configuration resolves from string resources; the configuration is fetched from
 * AppManager's dependency provider on each view creation.
 */
package menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager

/** TV help screen: title and message from the network configuration dictionary, as on mobile. */
class HelpFragment : TvBaseFragment() {

    override fun getTitle() = "Help"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_help, container, false)
        val dictionary = AppManager.getDependencyProvider().networkConfig
        // The !! throws if the layout lacks either view.
        view.findViewById<TextView>(R.id.help_title)!!.text = dictionary.getResolvedString(R.string.help_title)
        view.findViewById<TextView>(R.id.help_message)!!.text = dictionary.getResolvedString(R.string.help_message)
        return view
    }
}
