/*
 * Overlays a PIN prompt in front of rated playback and reports the result to whoever showed it.
 * The caller sets contentRating, which onViewCreated places in the message, and backKeyListener,
 * which is notified when the user backs out. onStart pauses the active media session when it has
 * the queue flag, turns off its auto-resume and reads out the title and message; onDestroy
 * reverses both steps. Each entered PIN is stored in newPin and checked by performPlaybackPinEntry
 * with the authListener that onCreateView creates.
 */
package app.parental

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.captions.MediaSessionHolder
import app.connect.component.ConnectComponentImpl
import app.parental3.ParentalControls
import app.session.CustomActionSender
import com.fortcollins.tv.platform.R
import com.fortcollins.tv.platform.databinding.PinEnforcementOverlayBinding
import com.symerex.client.auth.ActionRunnable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView
import com.symerex.client.util.StringUtils

class PinChallengeFragment : PinBaseFragment() {
    /**
     * When null, the layout's default message is kept; to be shown, it has to be set before
     * onViewCreated runs.
     */
    var contentRating: String? = null
    private var mediaController: MediaControllerCompat? = null
    /**
     * Set in onStart when it pauses playback, and cleared in onDestroy after play is sent.
     */
    private var pausedPlayback = false
    /**
     * Set by the caller; if it is left null, backing out notifies no one.
     */
    var backKeyListener: ParentalControls.PinCheckCallback? = null
    private var authListener: ActionRunnable? = null
    private val pinEnteredListener =
        CustomPinEditTextView.OnPinEnteredListener { pinEntered: String? -> newPin = pinEntered; doUseCase() }
    override fun getTitle(): String {
        return "PIN Challenge"
    }

    /** A correct PIN pops this screen and tells the caller, through [authListener]. */
    override fun doUseCase() {
        // authListener is created in onCreateView, so a call made before then fails on the
        // non-null assertion.
        parentalControlsUseCase.performPlaybackPinEntry(newPin!!, authListener!!)
    }

    /**
     * Notifies the back key listener on back or menu, then lets the parent handle the key.
     *
     * @param event The event.
     */
    override fun handleKeyUp(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU -> if (backKeyListener != null) {
                backKeyListener!!.onDismiss()
            }
        }
        return super.handleKeyUp(event)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //prevents the parent from handling the key events
        handlesKeys = false
        // Created before the views exist, so it is ready by the time the PIN listener can fire.
        authListener = ActionRunnable(this, 12)
        val root = inflater.inflate(R.layout.pin_enforcement_overlay, container, false)
        binding = PinEnforcementOverlayBinding.bind(root)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Resume playback
        if (mediaController != null && pausedPlayback) {
            // This resumes only when onStart issued the pause.
            mediaController!!.transportControls.play()
            pausedPlayback = false
        }

        // Turn MediaSessionHolder auto-recover back on.
        if (mediaController != null) {
            // Auto-resume is switched back on whenever a controller was found, even when playback
            // was never paused.
            CustomActionSender.sendAutoResumeState(mediaController!!, true)
        }
    }

    override fun onStart() {
        super.onStart()

        // Pause and turn off automatic recovery.
        mediaController = MediaSessionHolder.getInstance().mediaController
        if (mediaController != null) {
            // Playback is paused only when MediaAlertHelper reports the queue flag; otherwise it
            // keeps playing behind the overlay, but auto-resume is still turned off.
            if (MediaAlertHelper.hasHandlesQueueFlag(mediaController)) {
                mediaController!!.transportControls.pause()
                pausedPlayback = true
            }

            CustomActionSender.sendAutoResumeState(mediaController!!, false)
        }

        // speak the title and the message
        AppManager.getMainController().voiceOver.announce(
            StringUtils.listToSpacedString(
                binding.pinEnforcementOverlayTitle.text, ",",
                binding.pinEnforcementOverlayMsg.text
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (contentRating != null) {
            // For example, a contentRating of "TV-MA" replaces {CONTENT_RATING} in the resolved
            // parental_check_description string.
            binding.pinEnforcementOverlayMsg.text =
                (AppManager.getAppDependencies() as ConnectComponentImpl).networkConfig.getStringWithReplacements(
                    R.string.parental_check_description,
                    ImmutableMap.ofOne("{CONTENT_RATING}", contentRating) as Map<String, String>
                )
        }

        pinEntryView = binding.pinEnforcementOverlayTxt
        pinEntryView.populateKeypad(view)
        pinEntryView.setOnPinEnteredListener(pinEnteredListener)
        // initUseCase runs last, after the PIN view and its listener are wired.
        initUseCase()
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: PinEnforcementOverlayBinding

    companion object {
        const val ZERO_INDEX = 0
    }
}
