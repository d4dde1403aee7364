package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import ui.binding.SimpleMessageBinding
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.TvControllerFragment
import app.connect.component.ConnectComponentImpl as ConnectComponent
import app.mainmenu.TvBaseFragment

/**
 * This provides the container and wrapper for the Manage Profile Fragment, that will add the
 * consistent header text.
 */
class ManageProfilesFullViewFragment : TvBaseFragment(), ManageProfilesFragment.ProfileLimitCallback {
    /**
     * Set in onCreateView. The limit callbacks need it, and the child that calls them is only
     * added in onViewCreated.
     */
    lateinit var binding : SimpleMessageBinding

    override fun showProfileLimitLayout() {
        binding.contentLayout.visibility = View.VISIBLE
    }

    override fun handleKeyUp(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            (tvController as TvControllerFragment?)!!.hideSpinner()
        }
        return super.handleKeyUp(event)
    }

    override fun hideProfileLimitLayout() {
        binding.contentLayout.visibility = View.GONE
    }

    override fun getTitle(): String? {
        return "Manage Profiles"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        initialized = true
        handlesKeys = false
        val view = layoutInflater.inflate(R.layout.tv_full_view_manage_profiles_fragment, container, false)
        // Every required child is looked up in turn; the id of the first missing one is reported
        var missingId = R.id.add_no_profile
        if (view.findViewById<LocalizedTextView>(R.id.add_no_profile) != null) {
            missingId = R.id.manage_profiles_fragment_container
            if (view.findViewById<FrameLayout>(R.id.manage_profiles_fragment_container) != null) {
                missingId = R.id.profile_limit_layout
                val profileLimitLayout = view.findViewById<LinearLayout>(R.id.profile_limit_layout)
                if (profileLimitLayout != null) {
                    missingId = R.id.profile_page_title
                    val pageTitle = view.findViewById<TextView>(R.id.profile_page_title)
                    if (pageTitle != null) {
                        missingId = R.id.profile_separator
                        if (view.findViewById<View>(R.id.profile_separator) != null) {
                            // The inflated root must be a LinearLayout, since the binding is built
                            // on it.
                            val rootLayout = view as LinearLayout
                            binding = SimpleMessageBinding(rootLayout, profileLimitLayout, pageTitle)
                            return rootLayout
                        }
                    }
                }
            }
        }
        // The message names the first missing view, e.g. ".../profile_separator" when only that
        // one is absent.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.messageView.text = ((AppManager.appDependencies as ConnectComponent).networkConfig
            .getResolvedString(R.string.manage_profiles_text))
        val fm = childFragmentManager
        //Get the manage profiles fragment that will be displayed by this container fragment
        var manageProfilesFragment = fm.findFragmentByTag("manageProfilesFragment")
        // A newly created child and a child found by tag both receive the handlers and limit
        // callback.
        if (manageProfilesFragment == null) {
            // we don't have a manage profiles fragment already present, we need to create one and
            // set our interface objects as callbacks
            manageProfilesFragment = ManageProfilesFragment()

            //Forward UIManager to child fragment
            (manageProfilesFragment as ManageProfilesFragment).uiFragmentInterface = uiFragmentInterface
            manageProfilesFragment.uiActionHandler = tvController
            manageProfilesFragment.profileLimitCallback = this

            //Place the newly created fragment in the container
            val transaction = fm.beginTransaction()
            // The tag must match the findFragmentByTag lookup above, or a second child would be
            // added on each view creation.
            transaction.replace(
                    R.id.manage_profiles_fragment_container,
                    manageProfilesFragment,
                    "manageProfilesFragment")
            transaction.commit()
        } else {
            (manageProfilesFragment as ManageProfilesFragment).uiFragmentInterface = uiFragmentInterface
            manageProfilesFragment.uiActionHandler = tvController
            manageProfilesFragment.profileLimitCallback = this
        }
    }
}
