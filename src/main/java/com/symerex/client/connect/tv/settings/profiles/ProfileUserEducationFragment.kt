/*
 * Explains profiles before the user creates one. onCreateView finds each required view and wraps
 * them in a binding. onViewCreated relies on that binding, so the order matters. It fills the
 * description with the app name, focuses the create button and wires both buttons to onClick.
 * Create opens ProfileDetailsFullViewFragment with the admin profile passed as JSON, and cancel
 * pops. onStart announces the description after a delay on most device types.
 */
package com.symerex.client.connect.tv.settings.profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import com.symerex.client.connect.core.AppManager
import com.fortcollins.tv.platform.databinding.ProfileUserEducationFragmentBinding
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.util.StringUtils

class ProfileUserEducationFragment : TvBaseFragment(), View.OnClickListener {
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ProfileUserEducationFragmentBinding
    /**
     * The network config is resolved on first use and then reused.
     */
    private val clientDictionary by lazy { (AppManager.appDependencies as ConnectComponentImpl).networkConfig }

    override fun getTitle() = "Profile User Education"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        handlesKeys = false
        val rootView = inflater.inflate(R.layout.profile_user_education_fragment, container, false)
        // Each required view is checked the same way, and a missing one throws
        // NullPointerException naming its resource.
        val avatar = rootView.findViewById<View>(R.id.avatar) as SimpleDraweeView?
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.avatar)}")
        val cancel = rootView.findViewById<View>(R.id.user_education_cancel) as AnimatedButton?
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.user_education_cancel)}")
        val createAProfile = rootView.findViewById<View>(R.id.user_education_create_a_profile) as AnimatedButton?
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.user_education_create_a_profile)}")
        val desc = rootView.findViewById<View>(R.id.user_education_text) as TextView?
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.user_education_text)}")
        val title = rootView.findViewById<View>(R.id.user_education_title) as LocalizedTextView?
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.user_education_title)}")
        // The binding is assembled by hand from the views found above, in the constructor's
        // parameter order.
        binding = ProfileUserEducationFragmentBinding(rootView as LinearLayout, avatar, cancel, createAProfile, desc, title)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is null if the fragment is detached, and then the placeholder's replacement value
        // is null.
        val carrierDisplayName = activity?.getString(R.string.app_name)
        (binding.userEducationText as TextView).text = clientDictionary.getStringWithReplacements(
            R.string.create_profile_description_text,
            ImmutableMap.ofOne("{CARRIER_DISPLAY_NAME}", carrierDisplayName) as Map<String, String>
        )
        // The title's content description joins the title and description, so a screen reader
        // reads both together. requireViewById throws if the title is missing.
        view.requireViewById<View>(R.id.user_education_title).contentDescription = StringUtils.join(
            clientDictionary.getResolvedString(R.string.create_profile_title_text),
            (binding.userEducationText as TextView).text
        )

        // Create profile gets the focus; cancel goes back without a profile
        (binding.userEducationCreateAProfile as AnimatedButton).requestFocus()
        (binding.userEducationCreateAProfile as AnimatedButton).setOnClickListener(this)
        (binding.userEducationCancel as AnimatedButton).setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        // The delayed announcement is skipped for the one device type compared here. It repeats
        // the same substituted description text shown on screen.
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            AppManager.mainController.voiceOver.announceDelayed(
                2000,
                clientDictionary.getStringWithReplacements(
                    R.string.create_profile_description_text,
                    ImmutableMap.ofOne("{CARRIER_DISPLAY_NAME}", activity?.getString(R.string.app_name)) as Map<String, String>
                )
            )
        }
    }

    /**
     * This handles "create a profile" to advance to the create profile panel, and "cancel" to
     * leave the panel.
     */
    override fun onClick(v: View) {
        // Branches on the ids of the two binding buttons; any other id is ignored.
        when (v.id) {
            (binding.userEducationCreateAProfile as AnimatedButton).id -> {
                // Without a host, clicking create does nothing.
                if (uiFragmentInterface != null) {
                    val adminProfile =
                        (AppManager.appDependencies as ConnectComponentImpl).profileManager.adminProfile
                    val fragment = ProfileDetailsFullViewFragment()
                    val bundle = Bundle()
                    // Gson serializes the admin profile, and a null admin produces the JSON text
                    // "null".
                    val json = Gson().toJson(adminProfile)
                    // The JSON is stored in the new fragment's arguments under the key "selected
                    // profile".
                    bundle.putString("selected profile", json)
                    fragment.setArguments(bundle)
                    (uiFragmentInterface as FragmentNavigator).replaceUIFragment(fragment)
                }
            }
            (binding.userEducationCancel as AnimatedButton).id -> (uiFragmentInterface as FragmentNavigator?)?.doPop(true)

            else -> {}
        }
    }
}
