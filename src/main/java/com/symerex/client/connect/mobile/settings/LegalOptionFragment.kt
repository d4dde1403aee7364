/*
 * Shows the list of legal options, hides each row together with its separator according to a
 * feature flag or a client config value, and routes every tap through a single click handler.
 * onCreateView inflates the layout and stores it in legalView, which onViewCreated then searches
 * for each row, so legalView must not be read before onCreateView has run. A tap builds a deep
 * link URL whose path resources are the same ones LegalOptionActivity matches on. Null-safe
 * lookups skip any row that is absent from the layout.
 */
package com.symerex.client.connect.mobile.settings

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.j_2
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.mobile.BaseTabFragment
import app.deeplink.DeepLinkUrls

/**
 * A [BaseTabFragment] for displaying options for viewing a legal agreement or
 * general language text. Each option is shown according to its feature flag or
 * config and opens its screen through a deep link.
 */
class LegalOptionFragment : BaseTabFragment(), View.OnClickListener {
    /**
     * Assigned in onCreateView; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var legalView: View

    /**
     * No navigation actions are handled by this fragment.
     */
    override fun onNavigateTo(action: String) {
    }

    /**
     *  Handles visibility of the view
     */
    fun setViewVisible(view: View, visible: Boolean) {
        with(view) {
            // GONE rather than INVISIBLE, so hidden rows take up no space in the list.
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun getPageName(): String = "Legal"

    override fun onClick(v: View?) {
        // Ids not listed here fall through without any action, and a null view matches no branch.
        when (v?.id) {
            R.id.mobile_legal_menu_option_terms_condition -> {
                // Terms use a ready-made path from DeepLinkUrls, while the other options append a
                // path resource to baseUrl.
                j_2.openDeepLink(activity, DeepLinkUrls.termsOfServicePath())
            }

            R.id.mobile_legal_menu_option_about_nielsen -> {
                // The URL is plain concatenation with no separator added: a base B and a path P
                // give B then P then ?isDeepLink=false, so the path resource must carry any slash
                // it needs.
                j_2.openDeepLink(activity, DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_about_nielsen_measurement) + "?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_privacy_policy_text -> {
                j_2.openDeepLink(activity, DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_privacy_policy) + "?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_privacy_center -> {
                j_2.openDeepLink(activity, DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_privacy_center) + "?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_dns -> {
                j_2.openDeepLink(activity, DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_dns_text) + "?isDeepLink=false")
            }
            R.id.mobile_legal_menu_option_accessibility_statement -> {
                j_2.openDeepLink(activity, DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_accessibility_statement) + "?isDeepLink=false")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with attachToRoot false leaves attaching the view to container to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_legal_options, container, false).also {
            legalView = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hide Do Not Sell Personal Information as per config.
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_dns)?.let {
            // Each row and its separator read the same flag, so no separator is left visible
            // without its row.
            setViewVisible(it, FeatureFlags.enableDoNotSellPersonalInformation)
        }
        // Hide Do Not Sell Personal Information separator as per config.
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_dns_separator)?.let {
            setViewVisible(it, FeatureFlags.enableDoNotSellPersonalInformation)
        }

        // Show Privacy Center as per feature flag.
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_privacy_center)?.let {
            setViewVisible(it, FeatureFlags.enablePrivacyCenter)
        }

        // Show Privacy Center separator as per feature flag.
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_privacy_center_separator)?.let {
            setViewVisible(it, FeatureFlags.enablePrivacyCenter)
        }

        // Hide Accessibility Statement
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_accessibility_statement)?.let {
            setViewVisible(it, FeatureFlags.enableAccessibilityStatement)
        }

        // Hide Accessibility Statement separator
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_accessibility_statement_separator)?.let {
            setViewVisible(it, FeatureFlags.enableAccessibilityStatement)
        }

        // Hide About Nielsen option.
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_about_nielsen)?.let {
            // Unlike the other rows, this one reads a client config boolean, and the separator
            // below fetches that value again.
            setViewVisible(it, ServiceAccessor.getClientConfig().getBoolean("enable_nielsen_logging"))
        }

        // Hide About Nielsen separator.
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_about_nielsen_separator)?.let {
            setViewVisible(it, ServiceAccessor.getClientConfig().getBoolean("enable_nielsen_logging"))
        }

        // Set the paint flags of the Privacy Policy text
        legalView.findViewById<LocalizedTextView>(R.id.mobile_legal_menu_option_privacy_policy_text)?.let {
            // Assigning DITHER_FLAG replaces every paint flag, which clears any underline or
            // strike-through the text view had.
            it.paintFlags = Paint.DITHER_FLAG
        }
        // Hide Privacy Policy
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_privacy_policy_text)?.run {
            // The same view is looked up a second time; its visibility is set after its paint
            // flags.
            setViewVisible(this, FeatureFlags.enablePrivacyPolicy)
        }

        // Hide Privacy Policy separator
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_privacy_policy_separator)?.let {
            setViewVisible(it, FeatureFlags.enablePrivacyPolicy)
        }

        // Click handlers for each legal option.
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_privacy_policy_text)?.run {
            // Listeners are attached to hidden rows too; a GONE view receives no taps, so hiding a
            // row is enough to disable it.
            setOnClickListener(this@LegalOptionFragment)
        }
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_terms_condition)?.run {
            setOnClickListener(this@LegalOptionFragment)
        }
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_about_nielsen)?.run {
            setOnClickListener(this@LegalOptionFragment)
        }
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_dns)?.run {
            setOnClickListener(this@LegalOptionFragment)
        }
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_privacy_center)?.run {
            setOnClickListener(this@LegalOptionFragment)
        }
        legalView.findViewById<View>(R.id.mobile_legal_menu_option_accessibility_statement)?.run {
            setOnClickListener(this@LegalOptionFragment)
        }
    }
}
