/*
 * Asks for the PIN that switches parental controls on or off. The title and description depend on
 * whether the model reports the controls as active. The entered PIN goes to performTogglePin
 * together with onDone. onDone also runs when the user backs out or closes the dialog. When the
 * use case calls showPinPrompt, the overlay's dialog is dismissed.
 */
package app.parental2

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.player.DispatchTask
import functions.AdTask
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import app.connect.component.ConnectComponentImpl

/**
 * Asks for the PIN to enable or disable parental controls.
 */
class TogglePinDialog : PinDialog {
    /**
     * Run by the use case after a toggle, and run directly on back or close.
     */
    private val onDone: AdTask
    private lateinit var txtParentalCheckDesc: TextView

    constructor(activity : FragmentActivity, onDone : DispatchTask): super(activity) {
        this.onDone = onDone
    }
    public override fun getLabel(): String = "Toggle Parental Controls"
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_toggle_dialog)
        initViews()

        // This can only be read after initViews, because that is where parentalControlsUseCase is
        // created.
        val isEnabled = parentalControlsUseCase.model.isParentalControlActive
        val strings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
        // Active controls show the "disable" texts, and inactive controls show the "enable" texts.
        val titleResourceId = if (isEnabled)
            R.string.disable_parental_controls_title
        else
            R.string.enable_parental_controls_title
        val descResourceId = if (isEnabled)
            R.string.disable_parental_controls_description
        else
            R.string.enable_parental_controls_description
        // Uses the title that is set below, so the description matches the displayed heading.
        val title = strings.getResolvedString(titleResourceId)
        // The accessibility label is the title followed by the heading word.
        val desc = title.toString() + " " + strings.getResolvedString(R.string.accessibility_heading)
        parentalCheckTitleTextView.setText(strings.getResolvedString(titleResourceId))
        txtParentalCheckDesc.setText(strings.getResolvedString(descResourceId))

        // announce the description on accessibility
        parentalCheckTitleTextView.contentDescription = desc
        // The description is announced with the same text it displays.
        txtParentalCheckDesc.contentDescription = txtParentalCheckDesc.text
    }

    /**
     * super.initViews runs first, then the extra description view is bound before onCreate sets
     * its text.
     */
    override fun initViews() {
        super.initViews()
        txtParentalCheckDesc = findViewById(R.id.parental_check_desc)!!
    }

    override fun onPinEntered(pin: String) {
        pendingRequest = parentalControlsUseCase.performTogglePin(pin, onDone)
    }

    override fun showPinPrompt() = ContentInfoOverlay.INSTANCE.dismissDialog()
    override fun initCloseButton() {
        // Close goes through onBackPressed, so it also disposes the request, cancels and runs
        // onDone.
        closeButton.setOnClickListener { onBackPressed() }
    }

    /**
     * onDone runs after the request is disposed and the dialog is cancelled.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onDone.run()
    }
}
