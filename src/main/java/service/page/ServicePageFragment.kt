/*
 * Copies four string arguments into fields in readArguments, and createContentProvider then builds
 * a ServicePageModel from them. readArguments must run first, or reading the lateinit fields
 * throws.
 */
package service.page

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.modules.ModuleBaseFragment
import app.modules.ModuleContentProvider

class ServicePageFragment : ModuleBaseFragment() {

    lateinit var serviceOfferIds: String
    lateinit var serviceTitle: String
    lateinit var serviceRefId: String
    lateinit var screenConfig: String

    override fun readArguments() {
        super.readArguments()
        // With null arguments the fields stay uninitialised, and a missing key becomes an empty
        // string.
        arguments?.let {
            serviceOfferIds = it.getString("service_offer_ids").orEmpty()
            serviceTitle = it.getString("service_title").orEmpty()
            serviceRefId = it.getString("service_ref_id").orEmpty()
            screenConfig = it.getString("child_screen_config").orEmpty()
        }
    }

    override fun createContentProvider(): ModuleContentProvider {
        val appDependencies = AppManager.appDependencies as ConnectComponentImpl
        val aggregatorModel = appDependencies.searchRepository
        // Throws NullPointerException if the fragment has no context yet.
        val appContext = context?.applicationContext!!
        return ServicePageModel(aggregatorModel, appContext, serviceOfferIds, serviceTitle, serviceRefId, screenConfig)
    }

    override fun getScreenName(): String {
        return "Service Page"
    }
}
