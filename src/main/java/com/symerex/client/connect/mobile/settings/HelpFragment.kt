/*
 * Help tab. It inflates fragment_help and fills its title and message with strings resolved
 * through networkConfig each time the view is created.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.BaseTabFragment

class HelpFragment : BaseTabFragment() {

    override fun getPageName() = "Help"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_help, container, false)
        val dictionary = AppManager.getDependencyProvider().networkConfig
        // The !! operators require both views to be in the layout. If either id is missing, a
        // NullPointerException is thrown during view creation.
        view.findViewById<TextView>(R.id.help_title)!!.text = dictionary.getResolvedString(R.string.help_title)
        view.findViewById<TextView>(R.id.help_message)!!.text = dictionary.getResolvedString(R.string.help_message)
        return view
    }

    override fun onNavigateTo(tag: String?) {}
}
