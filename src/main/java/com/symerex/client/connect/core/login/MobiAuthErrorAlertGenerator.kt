/*
 * Turns an authentication failure into the content of an error dialog: a title, a message, two
 * button labels and a diagnostic code. The failure is described by an HTTP status, an IDM or IDAM
 * error code and an optional ErrorType. Each property runs its own chain of private predicates
 * over the same upper-cased code and type. The first matching case in a chain wins, so the title
 * and the message can land on different cases. The companion gives callers the numeric sub-code, a
 * formatted message, or the decision on whether to show a diagnostic message, without them keeping
 * an instance.
 */
package com.symerex.client.connect.core.login

import app.connect.component.ConnectComponentImpl
import app.errors.ErrorDialogContent
import app.errors.ErrorCodeBuilder
import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import java.util.Locale

class MobiAuthErrorAlertGenerator(
    private val dictionary: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig(),
    private val httpCode: Int = -1,
    idmErrorCode: String = "",
    private val errorType: ErrorType? = null
) : ErrorDialogContent {

    /**
     * Upper-casing once lets every comparison below match whatever letter case the caller used;
     * for example, "idm4010" counts as suspended.
     */
    private var idmErrorCode: String? = idmErrorCode.uppercase(Locale.getDefault())

    enum class ErrorType {
        SUSPENDED, DISABLED, DOESNT_EXIST, DELETED, LITE_UX_MODE
    }

    companion object {

        const val AUTH = "AUTH"

        private const val TAG = "Login DiagnosticCode"

        /**
         * Inclusive range, so 499 counts as a 4xx error and 500 does not.
         */
        private val httpFourHundredErrors = IntRange(400, 499)

        /**
         * Covers 4xx and 5xx together, from 400 through 599 inclusive.
         */
        private val httpFourFiveHundredErrors = IntRange(400, 599)

        @JvmStatic
        fun getAuxCode(httpCode: Int, errorCode: String): Int {
            return MobiAuthErrorAlertGenerator(
                (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig(),
                httpCode,
                errorCode
            ).createAuxCode()
        }

        /**
         * Resolves the string resource from the shared dictionary and appends the diagnostic code
         * below it. The code comes from a throwaway instance that has no ErrorType.
         */
        fun getFormattedMessage(httpCode: Int, errorCode: String, messageStringRef: Int): String {
            val dictionary = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()

            val message = dictionary.getResolvedString(messageStringRef)

            return MobiAuthErrorAlertGenerator(dictionary, httpCode, errorCode).formatWithCode(message!!)
        }

        private fun isValidIDMError(idmErrorCode: String): Boolean {
            return idmErrorCode.startsWith("IDM") || idmErrorCode.startsWith("IDAM")
        }

        /**
         * Diagnostic messages are shown for IDM/IDAM errors with a 4xx or 5xx HTTP code.
         *
         * @param idmErrorCode
         * @return
         */
        @JvmStatic
        fun shouldShowDiagnosticMessage(idmErrorCode: String, httpCode: Int): Boolean {
            // Both conditions must hold. "IDAM4013" with 401 gives true, while "IDM4010" with the
            // default -1 gives false, and so does a code not starting with IDM or IDAM paired with
            // 500.
            return isValidIDMError(idmErrorCode) &&
                    httpCode in httpFourFiveHundredErrors
        }

        /**
         * @param e
         * @return
         */
        @JvmStatic
        fun shouldShowDiagnosticMessage(e: AuthenticationException): Boolean {
            // A null error code becomes empty, which never starts with IDM or IDAM, so the result
            // is false.
            return shouldShowDiagnosticMessage(e.errorCode ?: "", e.httpCode)
        }
    }

    /**
     * Rebuilt on every read from the current sub-code, HTTP status and error code. An absent error
     * code is passed as empty.
     */
    override val code: String get() {
        val errorInfo2 = ErrorCodeBuilder(AUTH)
        errorInfo2.subcode = createAuxCode()
        errorInfo2.httpCode = httpCode
        errorInfo2.errorCode = idmErrorCode ?: ""
        return errorInfo2.describe()
    }

    /**
     * Picks the first matching case: suspended gives 6, disabled 7 and missing account 8; any
     * other 4xx status gives 10 and everything else 11. For example, "IDM4012" with 403 gives 10,
     * because deletion is not checked here, and the default status -1 gives 11.
     */
    private fun createAuxCode(): Int {

        var auxCode: Int = 0

        if (isAccountSuspended()) {
            auxCode = 6
        } else if (isAccountDisabled()) {
            auxCode = 7
        } else if (isAccountNotExist()) {
            auxCode = 8
        } else if (httpCode in httpFourHundredErrors) {
            auxCode = 10
        } else {
            auxCode = 11
        }

        return auxCode
    }

    override val message: Int get() {
        // Incorrect credentials are tested first here, so that case wins over any ErrorType. The
        // final fallback only splits off 4xx, so any other status, including -1, gets the 5xx
        // message.
        return if (isIncorrectUsernameOrPassword()) {
            R.string.no_alert_message
        } else if (isAccountSuspended()) {
            R.string.user_is_suspended_message
        } else if (isLiteUXMode()) {
            R.string.account_not_allowed_message
        } else if (isAccountDisabled()) {
            R.string.user_is_disconnected_message
        } else if (isAccountNotExist()) {
            R.string.user_is_no_account_message
        } else if (isHSNLoginError()) {
            R.string.hsn_autologin_error_msg
        } else {
            if (httpCode in httpFourHundredErrors) {
                R.string.auth_generic_4xx_error_message
            } else {
                R.string.auth_generic_5xx_error_message
            }
        }
    }

    /**
     * Localized message followed by the diagnostic code.
     * @return Auth error details dialog content
     */
    open fun getMessageWithCode(): String {

        EventHub.getInstance().debug(TAG, "httpCode: $httpCode errorCode: $idmErrorCode")

        val message =
            dictionary.getResolvedString(
                this.message
            )

        return formatWithCode(message!!)
    }

    fun formatWithCode(message: String): String {
        return "${message}\n${code}"
    }

    override val negativeButton: Int get() {
        // While HSN autologin is enabled, every error offers the try-again label, not only
        // incorrect credentials.
        return if (isIncorrectUsernameOrPassword() || ClientUtils.isHsnAutologinEnabled()) {
            R.string.sign_in_carrier_failure_dialog_btn_try_again
        } else {
            R.string.ok
        }
    }

    override val positiveButton: Int get() {
        return R.string.device_info_label
    }

    override val title: Int get() {
        // Unlike message, this chain tests account states before incorrect credentials and also
        // recognizes deletion. A deleted account therefore gets its own title, while its message
        // falls through to the generic 4xx or 5xx text.
        return if (isAccountSuspended()) {
            R.string.user_is_suspended_title
        } else if (isLiteUXMode()) {
            R.string.account_not_allowed_title
        } else if (isAccountDisabled()) {
            R.string.user_is_disconnected_title
        } else if (isAccountNotExist()) {
            R.string.user_is_no_account_title
        } else if (isAccountedDeleted()) {
            R.string.user_is_disabled_title
        } else if (isIncorrectUsernameOrPassword()) {
            R.string.username_password_incorrect_label
        } else if (isHSNLoginError()) {
            R.string.hsn_autologin_error_title
        } else {
            R.string.no_alert_title
        }
    }

    private fun isAccountSuspended(): Boolean {
        // Each state predicate matches either a specific server code or the ErrorType passed in,
        // so a caller can signal a state without any server code.
        return (idmErrorCode == "IDM4010") || errorType == ErrorType.SUSPENDED
    }

    private fun isAccountDisabled(): Boolean {
        return (idmErrorCode == "IDM4011" || idmErrorCode == "IDAM4011") || errorType == ErrorType.DISABLED
    }

    private fun isAccountNotExist(): Boolean {
        return (idmErrorCode == "IDM4013") || errorType == ErrorType.DOESNT_EXIST
    }

    private fun isAccountedDeleted(): Boolean {
        return (idmErrorCode == "IDM4012") || errorType == ErrorType.DELETED
    }

    private fun isIncorrectUsernameOrPassword(): Boolean {
        return "IDAM4013" == idmErrorCode
    }

    private fun isHSNLoginError(): Boolean {
        // These codes count only while HSN autologin is enabled; otherwise they fall through to
        // the later cases.
        return ClientUtils.isHsnAutologinEnabled() &&
                (idmErrorCode == "IDM4002" ||
                        idmErrorCode == "IDM4042" ||
                        idmErrorCode == "IDM4043")
    }

    private fun isLiteUXMode(): Boolean {
        return errorType == ErrorType.LITE_UX_MODE
    }
}
