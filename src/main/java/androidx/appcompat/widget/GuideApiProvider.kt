package androidx.appcompat.widget

import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import javax.inject.Provider

/**
 * Provides the guide API of the connector; the module is held but not used.
 */
class GuideApiProvider(val module: Any?, val connectorProvider: Provider<MobiRestConnector>) : Provider<GuideAPI> {
    override fun get(): GuideAPI = connectorProvider.get().guideServices
}
