/*
 * Shows one settings submenu (device info, parental controls, legal or help), chosen from the
 * encoded path of the launching intent's data URI and placed under a toolbar titled from the
 * network config. showMenuFragment sets screenName as a side effect of matching, and getScreenName
 * returns it, so the name follows the latest match. onCreate and refreshUI both call
 * showMenuFragment, and each call replaces the container's fragment with a new instance.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.connect.component.ConnectComponentImpl
import app.dialog.ErrorAlertDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.BaseMobileActivity
import com.symerex.client.connect.mobile.parental.ParentalControlOptionFragment

/**
 * A [BaseMobileActivity] for displaying a single [Fragment] based on the
 * incoming intent path. Loads the [Fragment] and appropriate [Pair] of
 * display text resource and [Fragment] based on the path. Sets up the
 * action bar with the chosen display text.
 */
class MenuOptionActivity : BaseMobileActivity() {

    override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? {
        return null
    }

    override fun getScreenName(): String {
        return screenName
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment_container)
        showMenuFragment()
    }
    override fun refreshUI(data: String?) {
        showMenuFragment()
    }


    private fun showMenuFragment() {
        val strings = (AppManager.component as ConnectComponentImpl).getNetworkConfig()
        // Path strings are resolved through the network config, whereas LegalOptionActivity uses
        // getString. An unknown path yields null, which leaves screenName and the toolbar as they
        // were.
        val pair: Pair<Int, Fragment>? = when (intent?.data?.encodedPath) {
            strings.getResolvedString(R.string.path_device_info) -> {
                screenName = "Device Info"
                Pair(R.string.device_info, AboutFragment())
            }
            strings.getResolvedString(R.string.path_parental_control) -> {
                screenName = "Parental Controls"
                Pair(R.string.parental_controls_text, ParentalControlOptionFragment())
            }
            strings.getResolvedString(R.string.path_legal) -> {
                screenName = "Legal"
                Pair(R.string.legal_text, LegalOptionFragment())
            }
            strings.getResolvedString(R.string.path_help) -> {
                screenName = "Help"
                Pair(R.string.help_text, HelpFragment())
            }
            else -> null
        }
        pair?.also { pair ->
            val titleRes = pair.first
            setupToolbar()
            val titleStrings = (AppManager.component as ConnectComponentImpl).getNetworkConfig()
            var actionBarDisplayText = titleStrings.getResolvedString(titleRes)
            // Example: a resolved title of Help becomes the description Help, then a space, then
            // the resolved accessibility heading.
            var accessibilityContentDescription = actionBarDisplayText + " " + titleStrings.getResolvedString(R.string.accessibility_heading)
            supportActionBar?.let {
                with(it) {
                    setHomeButtonEnabled(true)
                    setTitle(actionBarDisplayText)
                    // Only the toolbar's first child gets the description, and only when the
                    // toolbar has at least one child.
                    if(toolbar!!.childCount > 0) {
                        toolbar!!.getChildAt(0).apply {
                            contentDescription = accessibilityContentDescription
                        }
                    }
                }
            }
            supportFragmentManager.beginTransaction().run {
                replace(R.id.fragment_container, pair.second, null)
                // commitAllowingStateLoss lets refreshUI swap the fragment even after state has
                // been saved.
                commitAllowingStateLoss()
            }
        }
    }
}
