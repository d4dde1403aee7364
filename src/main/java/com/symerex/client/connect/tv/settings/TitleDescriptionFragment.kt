/*
 * Shows a title and a description for one of four fixed screen keys read from the fragment
 * arguments, resolving both texts through the network config. onViewCreated sets screenNameKey and
 * titleText, so getTitle and onResume rely on it having run; reading either lateinit earlier
 * throws. Left and right D-pad keys are swallowed here. When voice announcements are on, the title
 * receives focus on resume.
 */
package com.symerex.client.connect.tv.settings

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import android.view.accessibility.AccessibilityNodeInfo
import app.mainmenu.TvBaseFragment
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView

/**
 * Screen with a title and a description text, chosen by the screen name argument.
 */
class TitleDescriptionFragment : TvBaseFragment() {

    lateinit var screenNameKey: String
    lateinit var titleText: LocalizedTextView

    /**
     * Returns true for D-pad left and right without passing them on. Every other key goes to the
     * base handler, but false is returned whatever the base handler did.
     */
    override fun handlePlaybackKeyDown(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_DPAD_LEFT && event.keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            super.handlePlaybackKeyDown(event)
            return false
        }
        return true
    }

    override fun getTitle(): String {
        when (screenNameKey) {
            "screen_privacy_center" ->
                return "Privacy Center"
            "screen_privacy_policy" ->
                return "Privacy Policy"
            "screen_accessibility_statement" ->
                return "Accessibility Statement"
            "screen_about_nielsen_measurement" ->
                return "About Nielsen Measurements"
        }
        // Keys not listed above, including the empty key used when the argument is missing, fall
        // back to the class's simple name.
        return TitleDescriptionFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        handlesKeys = false
        return inflater.inflate(R.layout.generic_title_description_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()

        // With voice announcements on, both input focus and accessibility focus move to the title,
        // so accessibility services start there.
        if (AppManager.mainController.voiceOver.isAnnounceEnabled) {
            titleText.requestFocus()
            titleText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes an empty key. It matches none of the cases below, so both
        // texts are set to null and getTitle returns the class name.
        screenNameKey = arguments?.getString("screen_name_argument_key") ?: ""

        titleText = view.requireViewById(R.id.title_txt)
        val titleConfig = (AppManager.getDependencyProvider() as ConnectComponentImpl).getNetworkConfig()
        // The keys must match those in getTitle exactly; a new screen needs an entry in getTitle
        // and in both when blocks here.
        val titleString = when (screenNameKey) {
            "screen_privacy_center" ->
                titleConfig.getResolvedString(R.string.privacy_center)
            "screen_privacy_policy" ->
                titleConfig.getResolvedString(R.string.privacy_policy)
            "screen_accessibility_statement" ->
                titleConfig.getResolvedString(R.string.accessibility_statement)
            "screen_about_nielsen_measurement" ->
                titleConfig.getResolvedString(R.string.about_nielsen)
            else -> null
        }
        titleText.text = titleString

        val descriptionText = view.requireViewById<TextView>(R.id.description_text)
        val textConfig = (AppManager.getDependencyProvider() as ConnectComponentImpl).getNetworkConfig()
        val textString = when (screenNameKey) {
            "screen_privacy_center" ->
                textConfig.getResolvedString(R.string.privacy_center_message)
            "screen_privacy_policy" ->
                textConfig.getResolvedString(R.string.privacy_policy_message)
            "screen_accessibility_statement" ->
                textConfig.getResolvedString(R.string.accessibility_statement_message)
            "screen_about_nielsen_measurement" ->
                textConfig.getResolvedString(R.string.about_nielsen_text)
            else -> null
        }
        descriptionText.text = textString
    }
}
