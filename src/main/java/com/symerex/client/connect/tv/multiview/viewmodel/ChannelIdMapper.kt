/*
 * RxJava mapping step that turns a list of content items into their content ids, keeping order;
 * callers can share the one instance.
 */
package com.symerex.client.connect.tv.multiview.viewmodel

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

class ChannelIdMapper : Function<List<ContentData>, List<String>> {

    companion object {
        val instance = ChannelIdMapper()
    }

    override fun apply(channels: List<ContentData>): List<String> {
        return channels.map { it.contentId }
    }
}
