/*
 * A full-screen profile picker that hosts a DefaultProfileMenuFragment in a child container.
 * onCreateView inflates a placeholder layout and fails fast if the container or title view is
 * missing. onViewCreated adds the menu fragment only when none is already tagged. It passes the
 * host, controller, listener and highlighting to that fragment before committing. Logging out pops
 * the screen on the main thread.
 */
package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentTransaction
import com.fortcollins.tv.platform.R
import app.mainmenu.TvBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.FragmentNavigator

class ProfileSelectionFragment : TvBaseFragment() {
    override fun isKeyInputEnabled() = false
    /**
     * Must be set before onViewCreated, since that is when it is handed to the menu fragment.
     */
    var menuListener: DefaultProfileMenuFragment.MenuListener? = null

    /**
     * Back and menu key-ups return false without reaching the base class; every other key goes to
     * the base handling.
     */
    override fun handleKeyUp(keyEvent: KeyEvent) =
        if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK || keyEvent.keyCode == KeyEvent.KEYCODE_MENU) {
            false
        } else {
            super.handleKeyUp(keyEvent)
        }

    override fun onLoginStateChanged(loggedIn: Boolean) {
        if (!loggedIn && uiFragmentInterface != null) {
            // The pop is posted to the main looper, so it runs on the main thread whichever thread
            // reports the login change.
            Handler(Looper.getMainLooper()).post { (this@ProfileSelectionFragment.uiFragmentInterface as FragmentNavigator).doPop(true) }
        }
    }

    override fun getTitle() = "Select Profile"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.mainController.voiceOver.apply {
            val announcementText = AppManager.appContext.getString(R.string.accessibility_who_is_watching_with_hint)
            announce(announcementText)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both inherited flags are reset each time the view is created.
        initialized = false
        handlesKeys = false
        inflater.inflate(R.layout.tv_full_view_default_profile_placeholder_fragment, container, false).let {
            // These lookups only check that the views exist; their results are discarded.
            it.findViewById<View>(R.id.default_profile_menu_fragment_container) as FrameLayout?
                ?: throw NullPointerException("Missing required view with ID: ${it.resources.getResourceName(R.id.default_profile_menu_fragment_container)}")
            it.findViewById<View>(R.id.default_profile_menu_title) as LocalizedTextView?
                ?: throw NullPointerException("Missing required view with ID: ${it.resources.getResourceName(R.id.default_profile_menu_title)}")
            // The cast throws if the layout root is not a LinearLayout.
            return it as LinearLayout
        }
    }

    companion object {
        const val defaultIndex = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        childFragmentManager.let {
            // Don't replace a menu fragment that is already there.
            if (it.findFragmentByTag("DefaultProfileMenuFragment") == null) {
                DefaultProfileMenuFragment().also {
                    menuListener?.let { listener -> it.addProfileAdapter = listener }
                    it.uiFragmentInterface = uiFragmentInterface
                    it.uiActionHandler = tvController
                    // Highlighting makes the menu start on the last active profile. showAddProfile
                    // keeps its default of false.
                    it.highlightActiveProfile = true
                }.let { menuFragment ->
                    it.beginTransaction().also {
                        // The tag used here is the one the check above looks for.
                        it.replace(R.id.default_profile_menu_fragment_container, menuFragment, "DefaultProfileMenuFragment")
                    }.commit()
                }
            }
        }
    }
}
