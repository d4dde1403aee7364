/*
 * Converts a fetched page of networks into content items, updating the owner's hasNext before
 * emitting them.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.NetworkData

class NetworkListMapper<T, R>(val owner: SearchNetworkDataSource) : io.reactivex.rxjava3.functions.Function<List<NetworkData>, io.reactivex.rxjava3.core.Observable<ContentData>> {
    override fun apply(t: List<NetworkData>): io.reactivex.rxjava3.core.Observable<ContentData> {
        val networkDataList = t
        // For example, 75 provider names at page index 30 give 75 > 60, so hasNext is true and
        // another page remains.
        owner.hasNext = owner.providerNames.size > owner.pageIndex + SearchNetworkDataSource.PROVIDER_NETWORK_LIMIT

        val contentDataList = ArrayList<ContentData>(networkDataList.size)
        for (element in networkDataList) {
            contentDataList.add(ContentDataFactory.fromNetwork(element))
        }

        return io.reactivex.rxjava3.core.Observable.fromIterable(contentDataList)
    }
}
