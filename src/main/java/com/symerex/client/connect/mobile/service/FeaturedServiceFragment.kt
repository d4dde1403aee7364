/*
 * Shows the featured tiles for one service. onCreate reads the offer ids, reference id and screen
 * configuration from its arguments. An absent bundle or key gives an empty string. onCreate then
 * builds a FeaturedTilesSource from those values, the search repository and the application
 * context. createContentSource hands that source to the base FeaturedFragment, so it only works
 * after onCreate has set the lateinit featuredModel.
 */
package com.symerex.client.connect.mobile.service

import android.os.Bundle
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.modules.models.ModulesLoader
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import tiles.FeaturedTilesSource

class FeaturedServiceFragment : FeaturedFragment() {

    lateinit var serviceOfferIds: String
    lateinit var serviceRefId: String
    lateinit var screenConfig: String
    lateinit var featuredModel: FeaturedTilesSource

    public override fun createContentSource(): ModulesLoader = featuredModel

    override fun getPageName() = "Service Page"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        serviceOfferIds = args?.getString(KEY_SERVICE_OFFER_IDS) ?: ""
        serviceRefId = args?.getString(KEY_SERVICE_REF_ID) ?: ""
        screenConfig = args?.getString(KEY_CHILD_SCREEN_CONFIG) ?: ""
        val repository = AppManager.getDependencyProvider().searchRepository
        val context = requireContext().applicationContext
        featuredModel = FeaturedTilesSource(repository, context, serviceOfferIds, serviceRefId, screenConfig)
    }

    /**
     * These are the argument keys that FeaturedServiceActivity uses to fill the bundle before it
     * attaches this fragment.
     */
    companion object {
        const val KEY_SERVICE_OFFER_IDS = "service_offer_ids"
        const val KEY_SERVICE_TITLE = "service_title"
        const val KEY_SERVICE_REF_ID = "service_ref_id"
        const val KEY_CHILD_SCREEN_CONFIG = "child_screen_config"
    }
}
