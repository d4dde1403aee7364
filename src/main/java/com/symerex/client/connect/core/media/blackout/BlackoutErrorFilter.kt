/*
 * Rx predicate that lets through every blackout whose type is anything but ERROR.
 */
package com.symerex.client.connect.core.media.blackout

import io.reactivex.rxjava3.functions.Predicate

internal object BlackoutErrorFilter : Predicate<Blackout> {
    override fun test(blackout: Blackout): Boolean {
        return blackout.type != Blackout.Type.ERROR
    }
}
