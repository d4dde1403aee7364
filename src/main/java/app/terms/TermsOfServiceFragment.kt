/*
 * Shows the terms of service text on a scrollable screen: onCreateView inflates the layout and
 * builds the binding by hand, onViewCreated fills the body from the network config's
 * terms_of_service_text string, and onResume moves focus to the title when announcements are
 * enabled. While terms still need acceptance, key handling and the menu are turned off. The
 * binding is lateinit, so onViewCreated and onResume depend on onCreateView having completed.
 */
package app.terms

import android.view.accessibility.AccessibilityEvent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import app.legal.TermsOfServiceManager
import app.mainmenu.TvBaseFragment
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.databinding.TermsOfServiceFragmentBinding
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView

class TermsOfServiceFragment : TvBaseFragment() {

  lateinit var binding: TermsOfServiceFragmentBinding

  override fun getTitle() = "Terms of Service"

  /**
   * Left and right presses are consumed by returning true, while other keys go to the base handler
   * and false is returned whatever that handler does.
   */
  override fun handlePlaybackKeyDown(event: KeyEvent): Boolean {
    // left/right key presses are consumed here
    return if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
      true
    } else {
      super.handlePlaybackKeyDown(event)
      false
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    if (TermsOfServiceManager().needsTermsAcceptance()) {
      handlesKeys = false
      menuEnabled = false
    }

    val view = inflater.inflate(R.layout.terms_of_service_fragment, container, false)

    // id tracks the view currently being looked up, so the exception names whichever required view
    // was missing first.
    var id = R.id.terms_of_service_body
    val termsOfServiceBody = view.findViewById<View>(R.id.terms_of_service_body) as TextView?

    if (termsOfServiceBody != null) {
      id = R.id.terms_of_service_title_txt
      val termsOfServiceTitleTxt = view.findViewById<View>(R.id.terms_of_service_title_txt) as LocalizedTextView?

      if (termsOfServiceTitleTxt != null) {
        // The inflated root must be a ScrollView, or this cast throws.
        binding = TermsOfServiceFragmentBinding(view as ScrollView, termsOfServiceBody, termsOfServiceTitleTxt, view)

        return view
      }
    }

    val missingId = view.resources.getResourceName(id)

    throw NullPointerException("Missing required view with ID: $missingId")
  }

  override fun onResume() {
    super.onResume()

    if (AppManager.mainController.voiceOver.isAnnounceEnabled) {
      (binding.termsOfServiceTitleTxt as LocalizedTextView).requestFocus()
      (binding.termsOfServiceTitleTxt as LocalizedTextView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    (binding.termsOfServiceBody as TextView).text = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().getStringByKey("terms_of_service_text")
  }
}
