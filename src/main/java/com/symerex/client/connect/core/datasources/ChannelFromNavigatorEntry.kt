/*
 * Turns one navigator entry, whose name holds a channel id, into a stream of at most one channel
 * item. The id is looked up in the EPG manager and, when found, wrapped by ContentDataFactory. An
 * empty name or an unknown id is logged and yields an empty stream, so the shared INSTANCE used in
 * a flatMap simply drops such entries.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.NavigatorEntry
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class ChannelFromNavigatorEntry : Function<NavigatorEntry, Observable<*>> {

    override fun apply(t: NavigatorEntry): Observable<*> {
        if (t.name.isNotEmpty()) {
            // Name = channelId
            val channelId = t.name
            val decoratedContent =
                (AppManager.appDependencies as ConnectComponentImpl).getEpgManager().getChannelById(channelId)
            if (decoratedContent != null) {
                return Observable.just(ContentDataFactory.fromChannel(decoratedContent))
            } else {
                EventHub.getInstance().log(
                    "ChannelSearchByFacetsDataSource",
                    "Channel id {} is not part of EPG.",
                    t.name
                )
            }
        } else {
            EventHub.getInstance().log("ChannelSearchByFacetsDataSource", "Entry is invalid");
        }
        // An empty stream, rather than an error, keeps one bad entry from ending the whole outer
        // flatMap.
        return io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
    }

    companion object {
        @JvmField
        val INSTANCE = ChannelFromNavigatorEntry()
    }
}
