/*
 * Converts each NetworkData into ContentData through ContentDataFactory, so network responses can
 * feed code that works on ContentData, such as the network title fragment.
 */
package app.pcd

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.rest.data.NetworkData
import io.reactivex.rxjava3.functions.Function

//adapt NetworkData to ContentData
internal object NetworkDataMapper : Function<NetworkData, ContentData> {
    override fun apply(e: NetworkData): ContentData {
        return ContentDataFactory.fromNetwork(e)
    }
}
