/*
 * Makes part of the mobile login help text clickable: a click clears pending alerts, closes that
 * dialog and hands the forgot-password request to LoginActions.
 */
package app.dialog

import android.text.style.ClickableSpan
import android.view.View
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginActions

class ForgotPasswordSpan(
    @kotlin.jvm.JvmField val helper: LoginErrorHelper,
    @kotlin.jvm.JvmField val actions: LoginActions?,
) : ClickableSpan() {
    override fun onClick(view: View) {
        BaseAlertDialog.clearPending()
        // loginHelpAlert is already set here, because this span is only built for the dialog that
        // showErrorDialog assigns to that field before showing it.
        helper.loginHelpAlert.dialog?.dismiss()
        actions?.onForgotPassword(AppManager.appContext.resources.getBoolean(R.bool.login_should_forgot_password_be_clickable))
    }
}
