/*
 * Shows the parental-controls options menu, where tapping one of three rows either pushes a PIN
 * screen onto the navigator or opens the forgotten-PIN dialog. The shared click listener stores
 * the clicked row's id in focusViewId before it navigates, and onResume uses that id to put focus
 * back on the same row when the user returns. onStart fills in the on/off status for the
 * restricted-content row from the active profile and builds the row's spoken description, so
 * binding must already be set by onCreateView.
 */
package app.parental

import android.view.accessibility.AccessibilityEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import app.parental3.ParentalControls
import com.fortcollins.tv.platform.R
import com.fortcollins.tv.platform.databinding.ParentalControlOptionsFragmentBinding
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.util.StringUtils

class ParentalControlsFragment : TvBaseFragment() {
    lateinit var binding: ParentalControlOptionsFragmentBinding
    /**
     * Starts on the restricted-content row, so the first resume focuses that row; after that it
     * holds whichever row was last clicked.
     */
    private var focusViewId = R.id.restricted_mature_content_txt
    private val clickListener: View.OnClickListener =
        View.OnClickListener { v ->
            focusViewId = v.id
            // Any id other than the three rows does nothing; the casts expect uiFragmentInterface
            // to be a FragmentNavigator and throw ClassCastException if it is not.
            when (v.id) {
                R.id.restricted_mature_content_txt -> (uiFragmentInterface as FragmentNavigator).pushUIFragment(ParentalTogglePinFragment(), true)
                R.id.change_pin_txt -> (uiFragmentInterface as FragmentNavigator).pushUIFragment(ChangePinFragment(), true)
                // Forgot-PIN opens a dialog rather than pushing a screen, so this fragment stays
                // visible with focusViewId on that row.
                R.id.forgot_pin_txt -> ParentalControls.showForgetPinDialog(requireActivity(), null)
            }
        }

    override fun getTitle(): String {
        return "Parental Controls"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        handlesKeys = false
        val root = inflater.inflate(R.layout.parental_control_options_fragment, container, false)
        // onViewCreated and onStart both read binding, so it must be assigned here before either
        // of them runs.
        binding = ParentalControlOptionsFragmentBinding.bind(root)
        return root
    }

    override fun onResume() {
        super.onResume()


        // Set focus
        val view = requireView().findViewById<View>(focusViewId)
        // findViewById returns null when the stored id is not in this layout, and then no focus is
        // requested.
        if (view != null) {
            view.requestFocus()
            // Accessibility services are told about the focus change explicitly because the focus
            // was moved in code.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    override fun onStart() {
        super.onStart()


        // If the platform is TV...
        if (AppManager.getDeviceType() === DeviceType.ANDROID_TV) {
            // The title is spoken on every start, but only on Android TV.
            AppManager.getMainController().voiceOver.announce(binding.parentControlsTitleTxt.text.toString())
        }

        // Update the status string ...
        val profileStore: ProfileManager =
            (AppManager.getAppDependencies() as ConnectComponentImpl).profileManager
        val profile = profileStore.activeProfile
        // With no active profile, the status text and the content description keep their layout
        // values.
        if (profile != null) {
            val config = (AppManager.getAppDependencies() as ConnectComponentImpl).networkConfig
            val stringResId =
                if (profile.account.parental_control_enabled) R.string.parental_status_on_title else R.string.parental_status_off_title
            binding.restrictedMatureContentStatus.text = config.getResolvedString(stringResId)

            // update the speech string..
            binding.restrictedMatureContentTxt.contentDescription = StringUtils.listToSpacedString(
                binding.restrictedMatureContentTxt.text, ",",
                binding.restrictedMatureContentStatus.text
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // attach on click listeners to buttons ..
        binding.restrictedMatureContentTxt.setOnClickListener(clickListener)
        binding.changePinTxt.setOnClickListener(clickListener)
        binding.forgotPinTxt.setOnClickListener(clickListener)
    }

    companion object {
        const val ZERO_INDEX = 0
    }
}
