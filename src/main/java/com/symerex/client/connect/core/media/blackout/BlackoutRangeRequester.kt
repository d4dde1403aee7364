package com.symerex.client.connect.core.media.blackout

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.platform.core.rest.BlackoutServicePoliciesApi
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.Single

/**
 * Asks the blackout service whether a time range on a channel is blacked out where the user is:
 * it is when the service returns any range policy for the channel's provider and network.
 */
class BlackoutRangeRequester {

    /** Times are epoch seconds. */
    fun checkBlackout(channel: EpgChannel?, startTime: Long, endTime: Long): Single<Boolean> {
        val component = AppManager.appDependencies as ConnectComponentImpl
        val api = component.getMobiRestConnector().getNewService(BlackoutServicePoliciesApi::class.java)!!
        val zipCode = component.getLocationProvider().dmaProvider.zipCode
        val policies = api.getBlackoutPoliciesForContentProvider(
            channel?.providerId, channel?.network, null, startTime.toString(), endTime.toString(), zipCode
        )
        return RxJavaInterop.toV3Observable(policies).firstOrError().map { it.isNotEmpty() }
    }

    fun request(channel: EpgChannel?, startTime: Long, endTime: Long): Single<Boolean> =
        checkBlackout(channel, startTime, endTime)
}
