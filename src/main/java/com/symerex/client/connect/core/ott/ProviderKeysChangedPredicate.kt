/*
 * Lets a provider map through only when its key set differs from appsById's keys, so changes to
 * values alone are filtered out.
 */
package com.symerex.client.connect.core.ott

import com.symerex.client.rest.data.OttProviderData
import io.reactivex.rxjava3.functions.Predicate

internal class ProviderKeysChangedPredicate(private val provider: OttAppProvider) :
    Predicate<Any> {
    override fun test(providers: Any): Boolean {
        val keySet = (providers as Map<String, OttProviderData>).keys
        return keySet != provider.appsById.keys
    }
}
