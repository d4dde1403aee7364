/*
 * Picks one legal or privacy screen from the encoded path of the launching intent's data URI and
 * shows it in the fragment container, under either a titled toolbar or no bar at all. onCreate
 * reads the show_action_bar extra before calling showFragmentForPath, because that method branches
 * on the flag. refreshUI runs the same selection again and replaces the shown fragment with a new
 * instance. The chosen fragment is kept in currentFragment, which both the screen name and back
 * handling read. The companion factory builds the web fragments that several paths share.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.connect.component.ConnectComponentImpl
import app.dialog.ErrorAlertDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.BaseMobileActivity
import com.symerex.client.connect.mobile.BaseTabFragment

/**
 * A [BaseMobileActivity] for displaying a single [Fragment] based on the
 * incoming intent path. Loads the [Fragment] and appropriate [Pair] of display
 * text resource and [Fragment] based on the path. Sets up the action bar if the
 * "show_action_bar" extra is true, otherwise hides the action bar and the toolbar.
 */
class LegalOptionActivity : BaseMobileActivity() {
    /**
     * Set only by showFragmentForPath and null until a path matches, so until then the screen name
     * and back handling use their defaults.
     */
    var currentFragment: BaseTabFragment? = null
    /**
     * Defaults to true, so a launch without the extra still gets the titled toolbar.
     */
    var showActionBar = true
    override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? {
        return null
    }

        /**
         * While no fragment has been chosen, the class name is reported instead.
         */
        override fun getScreenName(): String {
            return currentFragment?.getPageName() ?: "LegalOptionActivity"
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment_container)
        if (intent != null) {
            // A missing bundle and a missing key both resolve to true.
            showActionBar = intent?.extras?.getBoolean("show_action_bar", true) ?: true

        }
        showFragmentForPath()
    }

    override fun onBackPressed() {
        // Only a fragment whose isEnabled is false blocks back navigation; a null currentFragment
        // gives null, which is not equal to false, so back proceeds.
        if (currentFragment?.isEnabled == false) {
            return
        }
        super.onBackPressed()
    }

    private fun showFragmentForPath() {
        // Compares the path with path strings from resources; a missing or unknown path yields
        // null, and then nothing is shown and the toolbar is left untouched. Each branch pairs a
        // title string resource with a fresh fragment.
        val pair: Pair<Int, Fragment>? = when (intent?.data?.encodedPath) {
            getString(R.string.path_about_nielsen_measurement) -> {
                Pair<Int, Fragment>(R.string.about_nielsen, AboutNielsenFragment())
            }
            getString(R.string.path_terms_of_service) -> {
                val strings = (AppManager.component as ConnectComponentImpl).getNetworkConfig()
                // When the config has a terms_of_service_url, the web screen is used; a null or
                // empty value falls back to the built-in TermsFragment.
                if (strings.getStringByKey("terms_of_service_url").isNullOrEmpty()) {
                    Pair<Int, Fragment>(R.string.terms_of_service, TermsFragment())
                } else {
                    Pair(R.string.terms_of_service, createWebFragment("screen_terms_and_condition"))
                }
            }
            getString(R.string.path_terms_agreement) -> {
                Pair<Int, Fragment>(R.string.terms_of_service, TermsOfServiceAgreementFragment())
            }
            getString(R.string.path_privacy_policy) -> {
                Pair(R.string.privacy_policy, createWebFragment("screen_privacy_policy"))
            }
            getString(R.string.path_dns_text) -> {
                Pair<Int, Fragment>(R.string.dns_personal_text, DnsFragment())
            }
            getString(R.string.path_dns_link) -> {
                Pair<Int, Fragment>(R.string.dns_personal_text, DnsWebFragment())
            }
            getString(R.string.path_privacy_center) -> {
                Pair(
                    R.string.privacy_center,
                    createWebFragment("screen_privacy_center")
                )
            }
            getString(R.string.path_accessibility_statement) -> {
                // The accessibility statement passes its screen name under the same argument key
                // that createWebFragment uses.
                val fragment: Fragment = GenericTitleDescriptionFragment().apply {
                    arguments = Bundle().apply {
                        putString("screen_name_argument_key", "screen_accessibility_statement")
                    }
                }
                Pair(R.string.accessibility_statement, fragment)
            }
            getString(R.string.path_viewership_data_agreement) -> {
                Pair<Int, Fragment>(R.string.viewership_data_sharing, ViewershipDataAgreementFragment())
            }
            getString(R.string.path_personalized_ads_agreement) -> {
                Pair<Int, Fragment>(R.string.personalized_ads, PersonalizedAdsAgreementFragment())
            }
            getString(R.string.path_privacy_settings) -> {
                Pair<Int, Fragment>(R.string.privacy_text, PrivacyMenuFragment())
            }
            else -> null
        }
        // The toolbar is set up before the fragment transaction. With the flag off, both the
        // support action bar and the layout's toolbar view are hidden, so no empty bar remains.
        pair?.let { pair ->
                if (showActionBar) {
                    val titleRes = pair.first
                    setupToolbar()
                    supportActionBar?.let {
                        with(it) {
                            setHomeButtonEnabled(true)
                            // The title is resolved through the network config rather than read
                            // straight from resources.
                            setTitle((AppManager.component as ConnectComponentImpl).getNetworkConfig().getResolvedString(titleRes))
                        }
                    }
                } else {
                    supportActionBar?.hide()

                    findViewById<Toolbar>(R.id.toolbar)?.visibility = View.GONE
                }
                val newFragment: BaseTabFragment?
                newFragment = pair.second as BaseTabFragment
                // Recorded before the transaction so that getScreenName and onBackPressed see it
                // at once.
                currentFragment = newFragment
                supportFragmentManager.beginTransaction().run {
                    replace(R.id.fragment_container, newFragment, null)
                    // commitAllowingStateLoss lets refreshUI swap the fragment even after state
                    // has been saved, at the risk of that change being lost on restore.
                    commitAllowingStateLoss()
                }
            }

    }
    override fun refreshUI(data: String?) {
        showFragmentForPath()
    }

    companion object {
        @JvmStatic
        fun createWebFragment(endpointName: String): GenericWebFragment {
            val fragment = GenericWebFragment()
            val args = Bundle()

            args.putString("screen_name_argument_key", endpointName)
            fragment.arguments = args
            return fragment
        }
    }
}
