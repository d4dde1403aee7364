/*
 * Shows a network's page from a deep-link URI. onCreate takes the network key from the last path
 * segment and a display name and screen configuration from the query, fills the header, and places
 * a FeaturedNetworkFragment with those values in the container. refreshUI forwards navigation to
 * each BaseTabFragment instead of calling the base class.
 */
package com.symerex.client.connect.mobile.details

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.dialog.ErrorAlertDialog
import app.details.NetworkLogoSubscriber
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.mobile.BaseMobileActivity
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.FeaturedNetworkFragment
import com.symerex.client.util.StringUtils

/**
 * Details page for selected network.
 */
class NetworkDetailsActivity : BaseMobileActivity() {

    lateinit var networkLogo: ImageView
    lateinit var networkName: TextView

    override fun getScreenName(): String {
        return "DetailPage/Network"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_featured_child_page)

        networkLogo = findViewById(R.id.network_logo)!!
        networkName = findViewById(R.id.item_name)!!

        setupToolbar()
        toolbar!!.title = ""

        // These stay empty when the intent has no URI, so the fragment then gets an empty network
        // key.
        var primaryNetworkIconName = ""
        var networkString = ""
        var screenConfiguration = ""
        val uri = intent.data
        if (uri != null) {
            val pathSegments = uri.pathSegments
            val copyOfPathList = StringUtils.copyList(pathSegments)
            // The emptiness check avoids indexing at -1; for path segments like ["networks",
            // "abc"] the key becomes "abc".
            if (StringUtils.isNotEmpty(copyOfPathList)) {
                networkString = copyOfPathList[copyOfPathList.size - 1]
            }
            // Android's Uri throws on getQueryParameter for opaque URIs, so query values are read
            // only when the URI is hierarchical.
            if (uri.isHierarchical) {
                // Fall back to the last path segment when no display name is given
                primaryNetworkIconName = uri.getQueryParameter("itemDisplayName") ?: networkString
                //Get screen configuration
                screenConfiguration = uri.getQueryParameter("screenConfiguration") ?: ""
            }
        }

        networkName.text = primaryNetworkIconName
        networkName.contentDescription = primaryNetworkIconName
        networkName.requestFocus()

        val bundleArgs = Bundle()
        bundleArgs.putString("network", networkString)
        // The screen configuration is passed only when present, so the fragment can tell a missing
        // value from one that was given.
        if (screenConfiguration.isNotEmpty()) {
            bundleArgs.putString("child_screen_config", screenConfiguration)
        }
        val fragment = FeaturedNetworkFragment(NetworkLogoSubscriber(this))
        fragment.arguments = bundleArgs
        supportFragmentManager.beginTransaction()
            .replace(R.id.featured_child_container, fragment, "")
            .commit()
    }
    override fun onResume() {
        // Clears the current content held by EventHub before the base resume runs, since this page
        // shows a network rather than one piece of content.
        EventHub.getInstance().currentContent.updateContentData(null)
        super.onResume()
    }

    /**
     * Supplies no error callback for this screen.
     */
    override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? {
        return null
    }

    override fun refreshUI(navTo: String?) {
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is BaseTabFragment) {
                fragment.onNavigateTo(navTo)
            }
        }
    }
}
