/*
 * Builds the login help text and shows it in one of three dialog variants. The text holds an
 * optional forgot-password line, an optional change-provider line, device details and an optional
 * error code. showErrorDialog stores the dismiss action, picks a builder by operator and device
 * type, assigns loginHelpAlert and shows it. buildErrorDetails feeds every variant. The mobile
 * variant also marks a range as a ForgotPasswordSpan, which reaches back into loginHelpAlert to
 * close the dialog.
 */
package app.dialog

import android.os.Build
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils

class LoginErrorHelper {
    /**
     * Resolved once, when the helper is constructed. The cast throws if the app dependencies are
     * not a ConnectComponentImpl.
     */
    @kotlin.jvm.JvmField
    val dictionary: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
    /**
     * Set only by showErrorDialog. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginHelpAlert: LoginHelpDialog
    /**
     * Holds showErrorDialog's dismiss action so the TV and mobile builders can attach it without a
     * parameter.
     */
    private var pendingDismissAction: Runnable? = null

    /**
     * Returns the localized message or an empty string. An empty result makes buildErrorDetails
     * skip the line and leaves the mobile dialog with no span.
     */
    fun getForgotPasswordMessage(): String {
        val preferences = (AppManager.appDependencies as ConnectComponentImpl).userPreferences
        // On that operator, the message appears only once the stored setup-completed flag is true.
        // The flag is read as false when it was never written.
        return if (ClientUtils.isChameleonOperator) {
            if (preferences.prefs.getBoolean("chameleon_operator_setup_completed", false)) {
                dictionary.getResolvedString(R.string.forgot_password_message)!!
            } else {
                ""
            }
        } else if (AppManager.appContext.resources.getBoolean(R.bool.login_should_show_forgot_pw_link)) {
            dictionary.getResolvedString(R.string.forgot_password_message)!!
        } else {
            ""
        }
    }

    /**
     * Builds newline-separated text in this order: the optional messages, a blank line, a device
     * information header, then app version, OS version and device ID as label-colon-value lines,
     * and last an error code line.
     */
    fun buildErrorDetails(errorCode: String?): String {
        val builder = StringBuilder()
        
        val forgotPasswordMessage = getForgotPasswordMessage()
        if (StringUtils.isNotEmpty(forgotPasswordMessage)) {
            builder.append(forgotPasswordMessage).append("\n")
        }
        
        // The change-provider line needs both multi-vid flags and a logged-in user.
        if (FeatureFlags.multiVidSupported && FeatureFlags.enableMultiVid &&
            (AppManager.appDependencies as ConnectComponentImpl).userPreferences.isLoggedIn
        ) {
            builder.append(dictionary.getResolvedString(R.string.change_provider_msg)).append("\n")
        }
        
        builder.append("\n")
        builder.append(dictionary.getResolvedString(R.string.device_information)).append(" : ").append("\n")
        builder.append(dictionary.getResolvedString(R.string.app_version)).append(" : ")
            .append(ClientUtils.getAppVersionName(AppManager.appContext)).append("\n")
        builder.append(dictionary.getResolvedString(R.string.os_version)).append(" : ").append(Build.VERSION.RELEASE).append("\n")
        builder.append(dictionary.getResolvedString(R.string.device_id)).append(" : ")
            .append(DeviceUtils.getDeviceId(AppManager.appContext))
        
        // A null or empty code adds nothing. Otherwise parentheses are stripped, so "(1234)"
        // prints as 1234.
        if (StringUtils.isNotEmpty(errorCode)) {
            builder.append("\n").append(dictionary.getResolvedString(R.string.error_code)).append(" : ")
            errorCode?.let { builder.append(it.replace("(", "").replace(")", "")) }
        }
        
        // Always false: no encoded IP value is available here
        if (StringUtils.isNotEmpty("")) {
            builder.append("\n").append(dictionary.getResolvedString(R.string.encoded_ip)).append(" : ")
        }
        
        return builder.toString()
    }

    /**
     * The dialog variant is chosen by build first, then by device type; every variant runs
     * dismissAction on dismiss.
     */
    fun showErrorDialog(actions: LoginActions?, errorCode: String, dismissAction: Runnable?) {
        // Stored first because createTvDialog and createMobileDialog read this field rather than
        // the parameter.
        pendingDismissAction = dismissAction
        loginHelpAlert = if (ClientUtils.isChameleonOperator) {
            createChameleonDialog(errorCode, dismissAction)
        } else if (AppManager.isTv()) {
            createTvDialog(errorCode)
        } else {
            createMobileDialog(actions, errorCode)
        }
        loginHelpAlert.show(null)
    }
    
    /**
     * Adds the device HSN and model below the shared details, as plain message text with no custom
     * view.
     */
    private fun createChameleonDialog(errorCode: String, dismissAction: Runnable?): LoginHelpDialog {
        val builder = SimpleAlertDialog.SimpleAlertBuilder()
        builder.title = dictionary.getResolvedString(R.string.device_info_label)
        builder.message = buildErrorDetails(errorCode) + "\n" +
            dictionary.getResolvedString(R.string.device_hsn_label) + " : " +
            DeviceUtils.getDeviceHsn(AppManager.appContext) + "\n" +
            dictionary.getResolvedString(R.string.device_model_label) + " : " + Build.MODEL
        builder.positiveButtonTextId = R.string.close
        builder.dismissListener = DismissHandler(dismissAction, 0)
            
        return LoginHelpDialog(builder)
    }
    
    private fun createTvDialog(errorCode: String): LoginHelpDialog {
        val builder = SimpleAlertDialog.SimpleAlertBuilder()
        builder.title = dictionary.getResolvedString(R.string.device_info_label)
        builder.message = buildErrorDetails(errorCode)
        builder.positiveButtonTextId = R.string.close
        builder.dismissListener = DismissHandler(pendingDismissAction, 0)
        builder.allowCustomView = true
            
        return LoginHelpDialog(builder)
    }
    
    /**
     * Puts the details in a TextView with 40 pixels of left padding. When the forgot-password link
     * setting is on, one range of that text becomes clickable.
     */
    private fun createMobileDialog(actions: LoginActions?, errorCode: String): LoginHelpDialog {
        val builder = SimpleAlertDialog.SimpleAlertBuilder()
        builder.title = dictionary.getResolvedString(R.string.device_info_label)
            
        val textView = TextView(AppManager.appContext).apply {
            setPadding(40, 0, 0, 0)
        }
        
        val errorDetails = buildErrorDetails(errorCode)
        
        if (AppManager.appContext.resources.getBoolean(R.bool.login_should_show_forgot_pw_link)) {
            val forgotPwdUrl = dictionary.getResolvedString(R.string.forgot_password_url)!!
            
            // The clickable range is the forgot-password URL if the text contains it. Otherwise it
            // is the forgot-password message, which buildErrorDetails puts at index 0. For
            // example, a 20-character message gives a span from 0 to 20. An empty message gives an
            // end of 0, so no span is set.
            var startIndex = 0
            val endIndex: Int = when {
                errorDetails.contains(forgotPwdUrl) -> {
                    startIndex = errorDetails.indexOf(forgotPwdUrl)
                    startIndex + forgotPwdUrl.length
                }
                else -> {
                    val forgotPwdMsg = getForgotPasswordMessage()
                    if (StringUtils.isNotEmpty(forgotPwdMsg)) forgotPwdMsg.length else 0
                }
            }
            
            val spannableString = SpannableString(errorDetails).apply {
                val clickableSpan = ForgotPasswordSpan(this@LoginErrorHelper, actions)
                if (startIndex >= 0 && endIndex > 0) {
                    setSpan(clickableSpan, startIndex, endIndex, 0)
                }
            }
            
            textView.text = spannableString
            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
            textView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            textView.text = errorDetails
        }
        
        builder.customView = textView
        builder.dismissListener = DismissHandler(pendingDismissAction, 0)
        builder.positiveButtonTextId = R.string.close
        builder.allowCustomView = true
            
        return LoginHelpDialog(builder)
    }

    /**
     * Inner class, so each dialog keeps a reference to the LoginErrorHelper that built it.
     */
    inner class LoginHelpDialog(builder: SimpleAlertDialog.SimpleAlertBuilder) : BaseAlertDialog(builder) {
        override fun isRetained() = true
    }
}
