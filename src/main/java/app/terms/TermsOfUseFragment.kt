/*
 * Shows a short terms-of-use screen with the terms text, an accept option and a view option, and
 * keeps focus on the select button. Key input and the menu are disabled in onCreate, and
 * onCreateView disables the menu again before inflating. onViewCreated fills the text, attaches a
 * global layout listener to it, wires the two option clicks and loads a logo once the app is
 * ready. onResume requests focus on the button again and announces it when voice announcements are
 * on.
 */
package app.terms

import android.view.accessibility.AccessibilityEvent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.media3.ui.o_2
import app.legal.TermsOfServiceManager
import app.ui.OnLayoutLineLimiter
import app.series.info.ContentClickListener
import app.connect.component.ConnectComponentImpl
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils

class TermsOfUseFragment : TvBaseFragment() {

    lateinit var focusDownToAcceptBtn: AnimatedButton
    var termsHelper: TermsOfServiceManager? = null

    /**
     * This is read when the fragment is constructed, so AppManager.appDependencies must already be
     * a ConnectComponentImpl by then, or the cast throws.
     */
    val stringResources = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()

    override fun isKeyInputEnabled() = false

    override fun getTitle() = "Short Terms of Use"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.keyEventsEnabled = false
        handlesKeys = false
        menuEnabled = false
    }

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
        menuEnabled = false
        val view = inflater.inflate(R.layout.tos_agreement_fragment, container, false)

        // This is the same view as acceptButton in onViewCreated, kept as a field so onResume can
        // focus it again each time the screen returns.
        focusDownToAcceptBtn = view.findViewById(R.id.terms_select_option_btn)!!
        return view
    }

    override fun onResume() {
        super.onResume()

        focusDownToAcceptBtn.requestFocus()

        if (AppManager.mainController.voiceOver.isAnnounceEnabled)
            focusDownToAcceptBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val textBody = view.findViewById<LocalizedTextView>(R.id.terms_of_use_txt)!!
        textBody.text = stringResources.getStringByKey("terms_of_service_text")
        // The listener is registered after the text is set, so its first layout pass sees the
        // terms string.
        textBody.viewTreeObserver.addOnGlobalLayoutListener(OnLayoutLineLimiter(textBody))

        val acceptButton = view.findViewById<AnimatedButton>(R.id.terms_select_option_btn)!!
        val acceptNowTxt = view.findViewById<AnimatedButton>(R.id.terms_select_option_accept)!!
        val viewNowTxt = view.findViewById<AnimatedButton>(R.id.terms_select_option_view)!!

        acceptButton.requestFocus()
        acceptNowTxt.setOnClickListener(ContentClickListener(6, this, acceptNowTxt))
        viewNowTxt.setOnClickListener(o_2(this, 14))

        // The logo is loaded only when the app reports it is ready, and otherwise the ImageView
        // keeps whatever the layout gives it.
        if (ClientUtils.isAppReady()) {
            val logo: ImageView = view.findViewById(R.id.terms_app_logo)!!
            (AppManager.appDependencies as ConnectComponentImpl).analyticsTracker.imageLoader.loadImage(
                    logo, "action_icon.png")
        }
    }
}
