/*
 * Builds the legal menu screen. onCreateView inflates and binds the layout. onViewCreated shows or
 * hides each option and its separator by a config value or feature flag, and gives every option
 * the same click listener. Left and right focus on each option point back to itself. onResume
 * restores focus from focusedViewId or falls back to the first focusable view. openScreen pushes a
 * TitleDescriptionFragment named by a string argument.
 */
package com.symerex.client.connect.tv.settings.legal

import android.view.accessibility.AccessibilityEvent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.TitleDescriptionFragment
import com.fortcollins.tv.platform.databinding.TvLegalMenuFragmentBinding

class LegalMenuFragment : TvBaseFragment()
{
    /**
     * Set in onCreateView; onViewCreated and onStart read it, so neither may run first.
     */
    lateinit var legalView: TvLegalMenuFragmentBinding

    /**
     * -1 equals View.NO_ID, for which findViewById returns null, so onResume falls back to the
     * first focusable view until this is set.
     */
    var focusedViewId = -1

    private companion object {
        internal const val DEFAULT_FLAGS = 0
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        handlesKeys = false;
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        val layoutView: View = inflater.inflate(R.layout.tv_legal_menu_fragment, null, false)

        legalView = TvLegalMenuFragmentBinding.bind(layoutView)

        return layoutView
    }

    override fun getTitle(): String
    {
        return "Legal"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // Shown only when the client config boolean is true.
        setupOption(
            R.id.tv_legal_menu_option_about_nielsen,
            R.id.tv_legal_menu_option_about_nielsen_separator,
            view,
            ServiceAccessor.getClientConfig().getBoolean("enable_nielsen_logging")
        )

        // Terms and conditions is always visible and has no separator, so it is wired by hand in
        // the same way as setupOption.
        legalView.tvLegalMenuOptionTermsCondition.visibility = View.VISIBLE
        legalView.tvLegalMenuOptionTermsCondition.setOnClickListener(clickListener)
        val optionTermsCondition = legalView.tvLegalMenuOptionTermsCondition
        optionTermsCondition.setNextFocusLeftId(optionTermsCondition.id)
        optionTermsCondition.setNextFocusRightId(optionTermsCondition.id)

        // Uses the same flag as the DNS option below, so both appear or vanish together.
        setupOption(
            R.id.tv_legal_menu_option_accessibility_statement,
            R.id.tv_legal_menu_option_accessibility_statement_separator,
            view,
            FeatureFlags.enableDoNotSellPersonalInformation
        )
        setupOption(
            R.id.tv_legal_menu_option_dns,
            R.id.tv_legal_menu_option_dns_separator,
            view,
            FeatureFlags.enableDoNotSellPersonalInformation
        )

        setupOption(
            R.id.tv_legal_menu_option_privacy_center,
            R.id.tv_legal_menu_option_privacy_center_separator,
            view,
            FeatureFlags.enablePrivacyCenter
        )

        // setPaintFlags replaces all paint flags with DITHER_FLAG alone, clearing any others the
        // view had.
        legalView.tvLegalMenuOptionPrivacyPolicyText.setPaintFlags(Paint.DITHER_FLAG)

        setupOption(
            R.id.tv_legal_menu_option_privacy_policy_text,
            R.id.tv_legal_menu_option_privacy_policy_separator,
            view,
            FeatureFlags.enablePrivacyPolicy
        )

    }

    override fun onStart()
    {
        super.onStart()

        // The spoken announcement happens only on Android TV devices.
        if (AppManager.getDeviceType() == DeviceType.ANDROID_TV)
        {
            AppManager.mainController.voiceOver.announce(legalView.tvLegalMenuLegalText.text.toString())
        }
    }

    override fun onResume()
    {
        super.onResume()

        // view is null before onCreateView or after the view is destroyed; the safe calls then
        // skip both branches.
        val focusedView = view?.findViewById<View>(focusedViewId)

        if(focusedView != null)
        {
            focusedView.requestFocus()
            focusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
        else
        {
            // Focusables are ordered for FOCUS_DOWN, so the first is the topmost reachable one;
            // with none, nothing gets focus.
            val focusableViews = view?.getFocusables(View.FOCUS_DOWN)
            focusableViews?.firstOrNull()?.requestFocus();
        }
    }

    fun openScreen(screen: String)
    {
        val legalDetailsFragment = TitleDescriptionFragment()
        val bundle = Bundle()
        // TitleDescriptionFragment reads this key to pick its content.
        bundle.putString("screen_name_argument_key", screen)
        legalDetailsFragment.arguments = bundle
        (uiFragmentInterface as FragmentNavigator).pushUIFragment(legalDetailsFragment, true)
    }

    internal fun setupOption(
        textViewResourceId: Int,
        separatorViewResourceId: Int,
        v: View,
        enabled: Boolean
    ): Unit
    {
        // requireViewById throws IllegalArgumentException for a missing id, so both ids must exist
        // in the layout even when the option is disabled.
        val optionTextView = v.requireViewById<AnimatedTextView>(textViewResourceId)
        val optionSeparator = v.requireViewById<View>(separatorViewResourceId)
        optionTextView.setNextFocusLeftId(optionTextView.id)
        optionTextView.setNextFocusRightId(optionTextView.id)
        optionTextView.setOnClickListener(clickListener)
        // GONE rather than INVISIBLE, so hidden options and separators take no space and cannot
        // take focus.
        optionTextView.visibility = (if (enabled) View.VISIBLE else View.GONE)
        optionSeparator.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Property initializers run in the constructor, so this is ready before onViewCreated even
     * though it is declared last.
     */
    val clickListener: View.OnClickListener = SeriesOptionsClickListener(this, 14)
}
