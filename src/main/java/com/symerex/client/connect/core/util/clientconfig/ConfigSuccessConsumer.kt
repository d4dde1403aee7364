/*
 * Handles a successful Core reply by casting it to JSONObject and merging it onto freshly loaded
 * local defaults. It then installs the result on the manager and reports completion to the
 * callback.
 */
package com.symerex.client.connect.core.util.clientconfig

import android.content.Context
import com.symerex.client.connect.core.log.EventHub
import org.json.JSONObject
import io.reactivex.rxjava3.functions.Consumer

class ConfigSuccessConsumer<T>(
    private val manager: RemoteClientConfig,
    callback: ClientConfig.ConfigCallback?,
    private val context: Context
) : Consumer<Any> {
    private val callback: ClientConfig.ConfigCallback? = callback
    override fun accept(t: Any) {
        val clientConfigReply = t as JSONObject
        // Local overrides are left out here, so override files are not applied once Core has
        // answered.
        val defaults = RemoteClientConfig.loadConfigMap(context, false)
        EncodedMessage.merge(defaults, clientConfigReply)
        manager.values = defaults
        val keyCount = manager.values.size
        EventHub.getInstance().info(
            "ClientConfig",
            "Client Config Manager initialize completed! Total keys: " +
                keyCount +
                ". Continuing startup sequence..."
        )
        // Signals a change only when an earlier reply exists and its text differs. lastConfig is
        // updated afterwards, so the comparison always uses the previous reply.
        if (manager.lastConfig.length() > 0 && manager.lastConfig.toString() != clientConfigReply.toString()) {
            manager.changeSubject.onNext(true)
        }
        manager.lastConfig = clientConfigReply
        callback?.onCompleted()
    }
}
