/*
 * Binds a login screen and routes the user's input back to a LoginActions handler. bindView wraps
 * the given layout in a LoginViewHolder and stores it with the actions. It then fills fields,
 * labels and buttons from a LoginViewModel, with text taken from the localized dictionary. Later
 * calls such as showProgressUI, showUsernamePasswordValidationState or bindOnVidChange act on that
 * stored holder through safe calls, so they do nothing until bindView has run. The companion's
 * @JvmStatic handlers are static entry points, and the instance wiring also uses some of them as
 * its editor, focus and dialog callbacks.
 */
package com.symerex.client.connect.mobile.login

import android.app.Activity
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.NetworkErrorDialogs
import com.symerex.client.rest.data.Operator
import com.symerex.client.util.StringUtils

import app.connect.component.ConnectComponentImpl
import app.dialog.ErrorAlertDialog
import app.dialog.LoginErrorHelper
import app.dialog.SimpleAlertDialog
import app.localization.LocalizedStrings

class LoginView {

    companion object {
        /**
         * Index into TextView.compoundDrawables, whose order is left, top, right, bottom, so 2
         * selects the right-hand drawable.
         */
        private const val DRAWABLE_RIGHT = 2
        /**
         * Dictionary keys for the change-provider label: this one is used on mobile and tablet,
         * and the next one on TV.
         */
        const val CHANGE_PROVIDER_BTN_MOB_TXT_KEY = "change_provider_mobile_txt"
        const val CHANGE_PROVIDER_BTN_TXT_KEY = "change_provider_txt"

        @JvmStatic
        fun cancelLoginClick(actions: LoginActions, view: View?) {
            actions.onCancelLogin()
        }

        /**
         * Hides the keyboard before reading the fields; if a view is missing, the safe call makes
         * toString() yield the text "null" rather than an empty string.
         */
        @JvmStatic
        fun attemptLoginClick(actions: LoginActions, vh: LoginViewHolder, view: View?) {
            ClientUtils.hideKeyboard(view)
            actions.onAttemptLogin(vh.usernameView?.text.toString(), vh.passwordView?.text.toString())
        }

        @JvmStatic
        fun needHelpClick(view: LoginView, actions: LoginActions, v: View?) {
            view.showNeedHelpDialog(actions)
        }

        @JvmStatic
        fun selectProviderClick(actions: LoginActions, view: View?) {
            actions.onSelectProvider()
        }

        /**
         * Clears the password's inline error only when focus leaves the field, so an error stays
         * visible while the user is typing.
         */
        @JvmStatic
        fun clearErrorOnFocusLost(password: EditText, v: View?, hasFocus: Boolean) {
            if (!hasFocus) {
                password.error = null
            }
        }

        @JvmStatic
        fun clearPasswordOnValidationError(view: LoginView, errorType: ErrorType) {
            view.clearPasswordAndRequestFocus()
        }

        /**
         * Reads the current field text through the instance's holder; it does nothing if bindView
         * never set loginActions.
         */
        @JvmStatic
        fun retryLogin(view: LoginView) {
            view.loginActions?.onAttemptLogin(
                view.vh?.usernameView?.text.toString(),
                view.vh?.passwordView?.text.toString()
            )
        }

        @JvmStatic
        fun selectOperatorClick(actions: LoginActions, view: View?) {
            actions.onSelectOperator()
        }

        /**
         * Hides the keyboard only for an Enter key event. A login is attempted for the custom
         * R.id.login action, IME_NULL or IME_ACTION_SEND, and returning true consumes it. Any
         * other action, such as IME_ACTION_DONE, returns false and falls through to default
         * handling.
         */
        @JvmStatic
        fun onPasswordEditorAction(
            actions: LoginActions,
            vh: LoginViewHolder,
            v: TextView?,
            id: Int,
            event: KeyEvent?
        ): Boolean {
            if (null != event && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                ClientUtils.hideKeyboard(v)
            }
            if (id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_SEND) {
                actions.onAttemptLogin(vh.usernameView?.text.toString(), vh.passwordView?.text.toString())
                return true
            }
            return false
        }

        /**
         * Only IME_ACTION_PREVIOUS is consumed, and it just hides the keyboard; every other action
         * returns false.
         */
        @JvmStatic
        fun onUsernameEditorAction(v: TextView?, id: Int, event: KeyEvent?): Boolean {
            if (id == EditorInfo.IME_ACTION_PREVIOUS) {
                ClientUtils.hideKeyboard(v)
                return true
            }
            return false
        }

    }

    /**
     * Both of these are set in bindView and are null before it runs, which is why every later
     * access uses safe calls.
     */
    private var loginActions: LoginActions? = null
    private var vh: LoginViewHolder? = null
    /**
     * Resolved once, when the view is constructed; the cast throws if appDependencies is not a
     * ConnectComponentImpl.
     */
    private val dictionary: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()

    /**
     * The holder is stored in vh before the helpers run, because bindLoginLogo reads vh rather
     * than taking the holder as a parameter. Provider name and learn-more are not bound here; they
     * wait for bindOnVidChange.
     */
    fun bindView(view: ViewGroup, actions: LoginActions, model: LoginViewModel) {

        val holder = LoginViewHolder(view)
        vh = holder
        loginActions = actions
        if (ClientUtils.isAppReady()) {
            bindLoginLogo()
        }
        setupUsernamePassword(holder, actions, model)
        bindSignInDescription(holder.signInDescription)
        bindCancelButton(holder.cancelLoginBtn, actions)
        bindLoginContainer(holder.loginLayoutContainer)
        bindNeedHelpButton(holder.needHelpButton, actions)
        bindChangeProvider(holder.changeProviderBtn, actions, model)
        bindOperatorLayout(holder.operatorLayout, holder.selectedOperator, actions, model)

    }

    /**
     * Refreshes the parts that depend on the chosen provider and clears any inline errors left
     * from an earlier attempt.
     */
    fun bindOnVidChange(actions: LoginActions, model: LoginViewModel) {
        vh?.apply {
            bindProviderName(providerDisplayName, model)
            bindLearnMore(learnMore, actions)
            clearErrors()
        }
    }

    fun updateOperator(operator: Operator) {
        vh?.selectedOperator?.text = operator.operatorName
    }

    /**
     * The image loader comes from the analytics tracker and loads the logo by file name into the
     * branding view.
     */
    private fun bindLoginLogo() {
        val tracker = (AppManager.appDependencies as ConnectComponentImpl).getAnalyticsTracker()
        val loader = tracker.imageLoader
        vh?.loginLogo?.let { loader.loadImage(it, "loginform_logo.png") }
    }

    private fun bindChangeProvider(
        changeProviderBtn: Button?,
        actions: LoginActions,
        vm: LoginViewModel
    ) {
        // When the model hides the option, the button is not touched, so it keeps whatever
        // visibility the layout declares.
        if (null != changeProviderBtn && vm.showChangeProvider()) {
            changeProviderBtn.text = if (AppManager.isTv()) dictionary.getStringByKey(
                CHANGE_PROVIDER_BTN_TXT_KEY
            )
            else dictionary.getStringByKey(CHANGE_PROVIDER_BTN_MOB_TXT_KEY)
            changeProviderBtn.visibility = View.VISIBLE
            changeProviderBtn.setOnClickListener{
                actions.onSelectProvider()
            }
        }
    }

    private fun bindProviderName(
        providerDisplayName: TextView?, vm: LoginViewModel
    ) {
        if (null != providerDisplayName) {
            if (vm.supportsMultiVid()) {
                providerDisplayName.text = vm.getProviderName()
                providerDisplayName.visibility = View.VISIBLE
            } else {
                providerDisplayName.visibility = View.GONE
            }
        }
    }

    private fun bindOperatorLayout(
        txtOperatorLayout: View?,
        txtSelectedOperator: TextView?,
        actions: LoginActions,
        vm: LoginViewModel
    ) {
        // With the small-operator flag on, the selected operator's name is always shown. If
        // selection is not allowed, the dropdown arrow is hidden and the row is made
        // non-focusable, but its visibility is left as laid out. The !! throws if the layout has
        // no operator_dropdown_arrow.
        if (null != txtOperatorLayout) {
            if (FeatureFlags.isSmallOperatorEdition) {
                txtSelectedOperator?.text = vm.getSelectedOperatorName()
                if (vm.showOperatorSelection()) {
                    txtOperatorLayout.visibility = View.VISIBLE
                    txtOperatorLayout.setOnClickListener{
                        actions.onSelectOperator()
                    }
                } else {
                    txtOperatorLayout.findViewById<View>(R.id.operator_dropdown_arrow)!!.visibility =
                            View.GONE
                    txtOperatorLayout.isFocusableInTouchMode = false
                    txtOperatorLayout.isFocusable = false
                    txtSelectedOperator?.isEnabled = false
                }
            } else {
                txtOperatorLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Always shown once present; a click opens the help dialog with no error code.
     */
    private fun bindNeedHelpButton(animatedButton: TextView?, loginActions: LoginActions) {
        animatedButton?.run {
            visibility = View.VISIBLE
            setOnClickListener { showNeedHelpDialog(loginActions) }
        }
    }

    /**
     * Touching the container with id login_layout_container hides the keyboard and consumes the
     * touch; for any other id it returns false and normal handling continues.
     */
    private fun bindLoginContainer(view: View?) {
        view?.run {
            setOnTouchListener { loginContainer, event ->
                if (loginContainer.id == R.id.login_layout_container) {
                    hideKeyboard(loginContainer)
                    return@setOnTouchListener true
                }
                false
            }
        }
    }

    /**
     * Runs only on mobile or tablet and returns early, leaving visibility unchanged, when the
     * dictionary URL is empty or fails URLUtil.isValidUrl.
     */
    private fun bindLearnMore(learnMoreTxtView: TextView?, actions: LoginActions) {
        if (null == learnMoreTxtView || !AppManager.isMobile() && !AppManager.isTablet()) {
            return
        }
        val url = dictionary.getResolvedString(R.string.learn_more_about_url)
        if (!StringUtils.areAllNotEmpty(url) || !URLUtil.isValidUrl(url)) {
            return
        }
        // Substitutes the app name for {CARRIER_DISPLAY_NAME} in the learn-more label.
        val replacements = ImmutableMap.ofOne("{CARRIER_DISPLAY_NAME}", dictionary.getResolvedString(R.string.app_name)) as Map<String, String>

        val learnMoreLabel = dictionary.getStringWithReplacements(R.string.learn_more_about, replacements)
        val content = SpannableString(learnMoreLabel)
        // Underlines the whole label, from 0 to its length, so it reads as a link.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        with(learnMoreTxtView) {
            setText(content)
            visibility = View.VISIBLE
            setOnClickListener{ actions.onLearnMore(url!!, learnMoreLabel!!)}
        }
    }

    private fun bindCancelButton(
        cancelBtn: View?,
        actions: LoginActions
    ) {
        cancelBtn?.run {
            setOnClickListener { actions.onCancelLogin() }
            // takeIf yields null when anonymous mode is off, so the Elvis falls back to GONE; the
            // click listener is set either way.
            visibility = View.VISIBLE.takeIf { FeatureFlags.allowAnonymousMode } ?: View.GONE
        }
    }

    /**
     * Hidden when the text is empty, or on TV unless the resource boolean allows it. For example,
     * on TV with non-empty text and the boolean false, it is GONE; on mobile with the same text,
     * it is VISIBLE.
     */
    private fun bindSignInDescription(signInDescription: TextView?) {
        signInDescription?.run {
            val signInText: CharSequence? = dictionary.getResolvedString(R.string.connect_sign_in_carrier_desc)
            val shouldShowDescOnTv = resources.getBoolean(R.bool.login_should_show_description_on_tv)
            val isEmpty = signInText.isNullOrEmpty()

            if (isEmpty || AppManager.isTv() && !shouldShowDescOnTv) {
                visibility = View.GONE
            } else {
                text = signInText
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Prefills the username from the model, but never the password. The sign-in button repeats the
     * keyboard-hide and login path of attemptLoginClick.
     */
    private fun setupUsernamePassword(
        vh: LoginViewHolder,
        actions: LoginActions,
        vm: LoginViewModel
    ) {
        vh.usernameView?.setText(vm.getUsername())
        vh.usernameView?.hint = dictionary.getResolvedString(R.string.username_placeholder)
        vh.usernameView?.setOnEditorActionListener { v, id, event ->
            onUsernameEditorAction(v, id, event)
        }
        setupPassword(vh, actions)

        vh.loginBtn?.run {
            text = dictionary.getResolvedString(R.string.sign_in_button_title)
            setOnClickListener { v ->
                run {
                    hideKeyboard(v)
                    actions.onAttemptLogin(vh.usernameView?.text.toString(), vh.passwordView?.text.toString())
                }
            }
        }
    }

    fun clearPassword() {
        vh?.passwordView?.text = null
    }

    /**
     * Clears the password box and moves the focus to the username field if it is empty,
     * otherwise to the password field.
     */
    fun clearPasswordAndRequestFocus() {
        // Focus goes to the username when it is empty, otherwise to the password. Everything runs
        // in the username view's scope, so if that view is missing the password is not cleared
        // either.
        vh?.usernameView?.run {
            when {
                text.isNullOrEmpty() ->
                    requestFocus()
                else ->
                    vh?.passwordView?.requestFocus()
            }
            vh?.passwordView?.setText("")
        }
    }

    private fun setupPassword(vhRun: LoginViewHolder, actionsRun: LoginActions) {
        vhRun.passwordView?.run {
            hint = dictionary.getResolvedString(R.string.password_placeholder)
            setOnEditorActionListener{ v, id, event -> onPasswordEditorAction(actionsRun, vhRun, v, id, event) }
            // Hides the right-hand compound drawable without restarting any animation it has.
            compoundDrawables[DRAWABLE_RIGHT]?.setVisible(false, false)
            // Assigning the listener replaces any focus listener set earlier on the password
            // field.
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> clearErrorOnFocusLost(this, v, hasFocus) }
        }
    }

    /**
     * Moves focus to the username while hiding the soft keyboard.
     */
    fun focusOnUsername() {
        vh?.usernameView?.run {
            requestFocus()
            hideKeyboard(this)
        }
    }

    fun focusOnPassword() {
        vh?.passwordView?.requestFocus()
    }

    /**
     * On TV, or when the message is empty, nothing happens, so no inline error or focus change
     * occurs.
     */
    fun showPasswordErrorWithFocus(error: String) {
        vh?.passwordView?.run {
            if (AppManager.isTv().not() && StringUtils.isNotEmpty(error)) {
                this.error = error
                requestFocus()
            }
        }
    }

    fun showForgotPasswordAlert(activity: Activity) {
        val message = dictionary.getResolvedString(R.string.forgot_password_message)

        val forgotPasswordDialog = SimpleAlertDialog.SimpleAlertBuilder().apply {
            titleId = R.string.forgot_password_title
            this.message = message
        }

        forgotPasswordDialog.showIn(activity)

    }

    /**
     * The retry callback reads the fields when it fires, so edits made while the dialog is open
     * are used.
     */
    fun showNoInternetSettingAlert() {

        NetworkErrorDialogs.showNetworkErrorWithActions(retryButtonCallback = {
            loginActions?.run {
                onAttemptLogin(vh?.usernameView?.text.toString(), vh?.passwordView?.text.toString())
            }
        }, cancelButtonId = R.string.close)
    }

    fun showNeedHelpDialog(loginActions: LoginActions, errorCode: String = "") {
        LoginErrorHelper().showErrorDialog(loginActions, errorCode, null)
    }

    fun setUsernameAndPassword(username: String, password: String) {
        vh?.usernameView?.setText(username)
        vh?.passwordView?.setText(password)
    }

    fun clearErrors() {
        vh?.usernameView?.error = null
        vh?.passwordView?.error = null
    }

    /**
     * Both errors are cleared first, so at most one field shows an error afterwards. States not
     * listed fall to the empty else branch and only clear the errors.
     */
    fun showUsernamePasswordValidationState(
        state: LoginViewModel.UsernamePasswordState) {

        vh?.usernameView?.error = null
        vh?.passwordView?.error = null

        when (state) {
            LoginViewModel.UsernamePasswordState.EMPTY_USERNAME -> {
                vh?.usernameView?.run {
                    requestFocus()
                    error = dictionary.getResolvedString(R.string.error_invalid_email)
                }
            }
            LoginViewModel.UsernamePasswordState.EMPTY_PASSWORD -> {
                vh?.passwordView?.run {
                    requestFocus()
                    error = dictionary.getResolvedString(R.string.error_field_required)
                }
            }
            LoginViewModel.UsernamePasswordState.PASSWORD_TOO_SHORT -> {
                vh?.passwordView?.run {
                    requestFocus()
                    error = dictionary.getResolvedString(R.string.error_invalid_password)
                }
            }
            // With both fields empty, a dialog is shown instead of an inline error. Its callback
            // runs clearPasswordAndRequestFocus, which then focuses the empty username.
            LoginViewModel.UsernamePasswordState.EMPTY_USERNAME_AND_PASSWORD -> {
                val dialog = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR).apply {
                        titleId = R.string.username_password_incorrect_label
                        message = " "
                        positiveButtonTextId = R.string.sign_in_carrier_failure_dialog_btn_try_again
                        callback = ErrorAlertDialog.ErrorCallback { errorType -> clearPasswordOnValidationError(this@LoginView, errorType) }
                }

                dialog.showWithoutActivity()
            }
            else -> {
            }
        }
    }

    fun setCancelButtonEnabled(isEnabled: Boolean) {
        // post queues the change on the view's message queue, so the enabled state is applied
        // later on the UI thread.
        vh?.cancelLoginBtn?.post {
            run {
                vh?.cancelLoginBtn?.isEnabled = isEnabled
            }
        }
    }

    private fun hideKeyboard(view: View?) {
        ClientUtils.hideKeyboard(view)
    }


    /**
     * For example, (true) shows the progress layout and disables the inputs but leaves them
     * visible. (true, true) also hides them. (false) makes them visible and enabled again.
     */
    fun showProgressUI(loadingInProgress: Boolean, delayLoginFieldHide: Boolean = false) {
        with(loadingInProgress) {
            if (delayLoginFieldHide && this) {
                setInputUIsVisibility(View.GONE)
            }
            if (!this) {
                setInputUIsVisibility(View.VISIBLE)
            }
            vh?.progressLayout?.visibility = if (this) View.VISIBLE else View.GONE
            vh?.usernameView?.isEnabled = !this
            vh?.usernameView?.isFocusable = !this
            vh?.usernameView?.isFocusableInTouchMode = !this
            vh?.passwordView?.isEnabled = !this
            vh?.passwordView?.isFocusable = !this
            vh?.passwordView?.isFocusableInTouchMode = !this
            vh?.loginBtn?.isEnabled = !this
            vh?.loginBtn?.isFocusable = !this
            vh?.needHelpButton?.isEnabled = !this
            vh?.needHelpButton?.isFocusable = !this
            vh?.changeProviderBtn?.isEnabled = !this
            vh?.changeProviderBtn?.isFocusable = !this
            // The operator row is selectable only when no login is in progress and the operator
            // manager has no saved operator.
            vh?.operatorLayout?.run {
                val operatorSelectable =
                    !loadingInProgress && (AppManager.appDependencies as ConnectComponentImpl).getOperatorManager()
                    .hasSavedOperator().not()
                isEnabled = operatorSelectable
                isFocusable = operatorSelectable
            }
        }
    }

    /**
     * Only the four core inputs are shown or hidden here; the cancel, provider and operator views
     * keep their own visibility.
     */
    private fun setInputUIsVisibility(visibility: Int) {
        vh?.also { vhRon ->
            vhRon.usernameView?.visibility = visibility
            vhRon.passwordView?.visibility = visibility
            vhRon.loginBtn?.visibility = visibility
            vhRon.needHelpButton?.visibility = visibility
        }
    }

    /**
     * Looks up each view once by id; an id absent from the layout leaves that property null, and
     * the binder's safe calls then skip it.
     */
    data class LoginViewHolder(private val view: ViewGroup) {

        var usernameView: EditText? = view.findViewById(R.id.login_edit_username)
        var passwordView: EditText? = view.findViewById(R.id.login_edit_passwd)
        var loginBtn: Button? = view.findViewById(R.id.login_btn_signin)
        var signInDescription: TextView? = view.findViewById(R.id.sign_in_description)
        var cancelLoginBtn: View? = view.findViewById(R.id.cancel_login)
        var loginLayoutContainer: View? = view.findViewById(R.id.login_layout_container)
        var learnMore: TextView? = view.findViewById(R.id.learn_more_label_textview)

        val needHelpButton: AnimatedButton? = view.findViewById(R.id.need_help_button)
        var progressLayout: View? = view.findViewById(R.id.progress_layout)
        var providerDisplayName: TextView? = view.findViewById(R.id.txt_provider_name)
        var changeProviderBtn: Button? = view.findViewById(R.id.btn_change_provider)
        var operatorLayout: View? = view.findViewById(R.id.layout_operator)
        var selectedOperator: TextView? = view.findViewById(R.id.txt_selected_operator_name)
        var background: View? = view.findViewById(R.id.login_root)
        var loginLogo: ImageView? = view.findViewById(R.id.tv_main_branding)
    }

}
