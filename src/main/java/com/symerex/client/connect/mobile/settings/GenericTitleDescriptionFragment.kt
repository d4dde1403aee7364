/*
 * Shows one dictionary text chosen by the screen_name_argument_key argument. onViewCreated stores
 * that key in screenNameKey. For screen_accessibility_statement, it shows the resolved
 * accessibility statement in description_text. getPageName maps the same key to a page name.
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

/**
 * This class is used to show a description text from the local dictionary entry.
 *
 */
class GenericTitleDescriptionFragment : BaseTabFragment() {

    /**
     * screenNameKey is lateinit and is set only in onViewCreated when arguments exist. Calling
     * this before that point, or when there are no arguments, throws
     * UninitializedPropertyAccessException.
     */
    override fun getPageName(): String {
            return when (screenNameKey) {
                "screen_accessibility_statement" -> "Settings/Legal/Accessibility Statement"
                else -> "GenericTitleDescriptionFragment"
            }
        }

    lateinit var screenNameKey: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_title_description, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textTitle = view.findViewById<TextView>(R.id.description_text)!!
        val dictionary = AppManager.getDependencyProvider().networkConfig
        // With no arguments the let block is skipped. The text is then set to null, which clears
        // it, and screenNameKey stays unset.
        textTitle.text = arguments?.let {
            val dictionaryMessage: String?
            screenNameKey = it.getString("screen_name_argument_key") ?: ""
            when (screenNameKey) {
                "screen_accessibility_statement" -> {
                    dictionaryMessage = dictionary.getResolvedString(R.string.accessibility_statement_message)
                }
                else -> {
                    //  error case
                    dictionaryMessage = null
                }
            }
            dictionaryMessage
        }

    }

    override fun onNavigateTo(tag: String?) {}
}
