/*
 * Shows a service page. It reads a display name, offer ids, a reference id and an optional screen
 * configuration from the query of the launching intent's URI. It puts the display name in the
 * header view and passes the other values to a FeaturedServiceFragment placed in
 * featured_child_container. onCreate must bind serviceName before calling init(), because init()
 * writes to that lateinit field. refreshUI calls init() again on a DMA update, which rebuilds the
 * fragment from the same intent.
 */
package com.symerex.client.connect.mobile.service

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.dialog.ErrorAlertDialog
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.mobile.BaseMobileActivity

class FeaturedServiceActivity : BaseMobileActivity() {

    lateinit var serviceName: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_featured_child_page)
        serviceName = findViewById(R.id.item_name)!!
        setupToolbar()
        // The toolbar shows no title text, because the service name is shown in the item_name
        // view.
        toolbar!!.title = ""
        init()
    }

    /**
     * A DMA update re-runs init(), which puts a fresh fragment in the container in place of any
     * earlier one.
     */
    override fun refreshUI(intentAction: String?) {
        if ("com.symerex.mobiconnect.DMA_UPDATE" == intentAction) {
            init()
        }
    }
    override fun getScreenName(): String = "Service Page"

    fun init() {
        var serviceTitle = ""
        var serviceRefId = ""
        var serviceOfferIds = ""
        var screenConfig = ""
        val intent = intent
        val intentUri = intent.data
        // A missing URI leaves all four values as empty strings. So does an opaque URI, where
        // getQueryParameter would throw.
        if (intentUri != null && intentUri.isHierarchical) {
            serviceTitle = intentUri.getQueryParameter("itemDisplayName") ?: ""
            serviceOfferIds = intentUri.getQueryParameter("offer_ids") ?: ""
            serviceRefId = intentUri.getQueryParameter("id") ?: ""
            screenConfig = intentUri.getQueryParameter("screenConfiguration") ?: ""
        }

        serviceName.text = serviceTitle
        serviceName.contentDescription = serviceTitle
        serviceName.requestFocus()

        // Create the bundle and add it to the fragment
        val args  = Bundle()
        args.putString(FeaturedServiceFragment.KEY_SERVICE_OFFER_IDS, serviceOfferIds)
        args.putString(FeaturedServiceFragment.KEY_SERVICE_TITLE, serviceTitle)
        args.putString(FeaturedServiceFragment.KEY_SERVICE_REF_ID, serviceRefId)
        // The screen configuration key is added only when it is non-empty. The fragment reads an
        // absent key as an empty string, so both cases reach it the same way.
        if (screenConfig.isNotEmpty()) {
            args.putString(FeaturedServiceFragment.KEY_CHILD_SCREEN_CONFIG, screenConfig)
        }

        val fragment: Fragment = FeaturedServiceFragment()
        fragment.arguments = args

        val transaction = supportFragmentManager.beginTransaction()
        // The transaction uses replace, so each call to init() leaves a single fragment in
        // featured_child_container.
        transaction.replace(R.id.featured_child_container, fragment, "")
        transaction.commit()
    }

    /**
     * The base activity gets no error callback for its error dialog.
     */
    override fun getOnErrorListener(): ErrorAlertDialog.ErrorCallback? = null
}
