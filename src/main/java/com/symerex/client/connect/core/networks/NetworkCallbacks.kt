/*
 * Combines three unrelated callbacks in one class. apply maps network data to content data, accept
 * logs a failed refresh, and create returns the heartbeat controller's component factory result.
 * Each companion field is a separate instance, named for the role it serves.
 */
package com.symerex.client.connect.core.networks

import android.content.Context

import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.NetworkData

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

class NetworkCallbacks : Function<Any, Any>, Consumer<Throwable>, ComponentFactory<Any> {
    override fun apply(obj: Any): Any {
        // Any obj that is not NetworkData throws ClassCastException here instead of being mapped.
        return ContentDataFactory.fromNetwork(obj as NetworkData)
    }

    override fun accept(error: Throwable) {
        EventHub.getInstance().error("ManageRecordings", "Recordings Refresh Policy failed: $error")
    }

    override fun create(componentContainer: ComponentContainer): Any {
        return com.google.firebase.heartbeatinfo.DefaultHeartBeatController.component().factory.create(componentContainer)
    }

    companion object {
        @JvmField val NETWORK_DATA_MAPPER = NetworkCallbacks()
        @JvmField val ERROR_LOGGER = NetworkCallbacks()
        /**
         * Every field can still act in all three roles, because the class implements all three
         * interfaces.
         */
        @JvmField val COMPONENT_REGISTRAR = NetworkCallbacks()
    }
}
