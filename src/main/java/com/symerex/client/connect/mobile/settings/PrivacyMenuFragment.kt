/*
 * Shows the privacy menu: two sections, one for viewership data sharing and one for personalized
 * ads. Each section shows an allow or do-not-allow status and opens its agreement page when
 * tapped. onViewCreated decides once whether each section is visible and attaches the click
 * handlers. onResume rewrites both status texts every time the fragment returns, so they reflect
 * any choice made on an agreement page.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.mobile.BaseTabFragment
import app.connect.component.ConnectComponentImpl
import app.legal.PersonalizedAdsManager
import app.legal.ViewershipDataManager
import app.localization.LocalizedStrings

class PrivacyMenuFragment : BaseTabFragment() {

    var viewershipPrefs: ViewershipDataManager? = null
    var personalizedAdsPrefs: PersonalizedAdsManager? = null
    /**
     * Resolved when the fragment is constructed; the cast throws if the dependency provider is not
     * a ConnectComponentImpl.
     */
    private val stringProvider: LocalizedStrings = (AppManager.getDependencyProvider() as ConnectComponentImpl).networkConfig

    override fun onNavigateTo(action: String?) {
        // No related actions.
    }

    override fun getPageName(): String {
        return "Privacy Menu"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.privacy_menu_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()

        // onResume can run when there is no view, and then both texts are left as they are.
        val view = view ?: return

        val viewershipDataStatus = view.findViewById<TextView>(R.id.viewership_sharing_status)!!
        val personalizedAdsStatus = view.findViewById<TextView>(R.id.personalized_ads_status)!!
        // New managers are built on each resume instead of reusing the fields, and both statuses
        // are read from them, so the texts follow the latest accepted state.
        val viewershipManager = ViewershipDataManager()
        val personalizedAdsManager = PersonalizedAdsManager()

        // The same pair of resolved strings is used for both sections; only the isAccepted result
        // picks between them.
        if (viewershipManager.isAccepted()) {
            viewershipDataStatus.text = stringProvider.getResolvedString(R.string.allow)
        } else {
            viewershipDataStatus.text = stringProvider.getResolvedString(R.string.do_not_allow)
        }

        if (personalizedAdsManager.isAccepted()) {
            personalizedAdsStatus.text = stringProvider.getResolvedString(R.string.allow)
        } else {
            personalizedAdsStatus.text = stringProvider.getResolvedString(R.string.do_not_allow)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewershipPrefs = ViewershipDataManager()
        personalizedAdsPrefs = PersonalizedAdsManager()

        // Show the Personalized Advertising section if the client presented the Personalized Advertising agreement.
        // Hide it if otherwise.
        val personalizedAdvertising = view.findViewById<View>(R.id.personalized_ads_section)!!
        // The property is a nullable var, so it is copied into a local val to allow a smart-cast
        // null check.
        val adsAgreement = personalizedAdsPrefs
        // Ads visibility depends only on shouldShowAgreement; if it returns false the section is
        // GONE and cannot be tapped.
        if (adsAgreement != null && adsAgreement.shouldShowAgreement()) {
            personalizedAdvertising.visibility = View.VISIBLE
        } else {
            personalizedAdvertising.visibility = View.GONE
        }

        // Show the Viewership Data Sharing section if the client presented the Viewership Data Sharing agreement.
        // Hide it if otherwise.
        val viewershipDataSharing = view.findViewById<View>(R.id.viewership_data_sharing_section)!!
        val viewershipAgreement = viewershipPrefs
        // Viewership visibility uses isDataSharingEnabled, which is a different check from the one
        // used for the ads section.
        if (viewershipAgreement != null && viewershipAgreement.isDataSharingEnabled()) {
            viewershipDataSharing.visibility = View.VISIBLE
        } else {
            viewershipDataSharing.visibility = View.GONE
        }

        // Both labels are made non-selectable before their sections get click listeners.
        val viewershipSectionLabel = view.findViewById<AnimatedTextView>(R.id.viewership_data_sharing_txt)!!
        viewershipSectionLabel.setTextIsSelectable(false)
        viewershipDataSharing.setOnClickListener(DataSharing())

        val personalizedAdSectionLabel = view.findViewById<AnimatedTextView>(R.id.personalized_ads_txt)!!
        personalizedAdSectionLabel.setTextIsSelectable(false)
        personalizedAdvertising.setOnClickListener(PersonalizedAds())
    }

    /**
     * The agreement fragment it builds is not shown. The click passes the activity and the
     * viewership agreement path to openDeepLink, and it does nothing once the fragment is
     * detached.
     */
    inner class DataSharing : View.OnClickListener {
        override fun onClick(view: View) {
            val dialogFragment = ViewershipDataAgreementFragment()
            activity?.let { androidx.appcompat.widget.j_2.openDeepLink(it, app.deeplink.DeepLinkUrls.viewershipAgreementPath()) }
        }
    }

    inner class PersonalizedAds : View.OnClickListener {
        override fun onClick(view: View) {
            val dialogFragment = PersonalizedAdsAgreementFragment()
            activity?.let { androidx.appcompat.widget.j_2.openDeepLink(it, app.deeplink.DeepLinkUrls.personalizedAdsPath()) }
        }
    }
}
