package com.symerex.client.connect.core.datasources

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Kind 10: passes the blackout answer on as a single, so the status consumer receives it.
 */
class BlackoutCheckMapper(val kind: Int) : Function<Boolean, SingleSource<Boolean>> {
    override fun apply(blackedOut: Boolean): SingleSource<Boolean> = Single.just(blackedOut)
}
