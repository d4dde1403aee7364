/*
 * Adapts a dialog button click to LoginFragment.onGenericAuthErrorButtonClicked, passing along the
 * stored fragment, the alert content and the index of the clicked button.
 */
package com.symerex.client.connect.mobile.login;

import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator;

import app.errors.ErrorDialogContent;
import app.dialog.BaseAlertDialog;

public final class LoginErrorCallback implements BaseAlertDialog.ButtonClickListener {
    public final LoginFragment loginFragment;
    public final ErrorDialogContent alertGenerator;
    
    public LoginErrorCallback(LoginFragment loginFragment, MobiAuthErrorAlertGenerator alertGenerator) {
        this.loginFragment = loginFragment;
        this.alertGenerator = alertGenerator;
    }
    
    @Override
    public final void onButtonClick(int which) {
        LoginFragment.onGenericAuthErrorButtonClicked(loginFragment, alertGenerator, which);
    }
}
