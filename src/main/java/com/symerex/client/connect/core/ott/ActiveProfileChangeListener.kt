/*
 * Reacts to active-profile updates delivered as Optional values. When a profile arrives whose id
 * differs from the last one seen, it loads that profile's unselected OTT provider setting and
 * passes it to setUnselectedAppIds on the provider, then remembers the new profile.
 */
package com.symerex.client.connect.core.ott

import com.symerex.client.connect.core.dr.FunctionInvoker
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.functions.Consumer
import rx.functions.Actions

internal class ActiveProfileChangeListener(private val provider: OttAppProvider) :
    Consumer<Any> {
    /**
     * This is seeded from the active profile at construction, so an update for that same profile
     * reloads nothing.
     */
    private var profile: Profile? = provider.profileManager.activeProfile
    override fun accept(t: Any) {
        val update = t as Optional<*>
        if (update is Optional.Some<*>) {
            val newProfile = update.value as Profile
            if (newProfile.profile_id != profile?.profile_id) {
                val unselectedIdString = provider.profileManager.getStringProfileSetting("unselected_ott_providers")

                hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(unselectedIdString)
                    .subscribe(FunctionInvoker({ ids -> provider.setUnselectedAppIds(ids as String?) }, 2), Actions.empty<Throwable, Any, Any, Any, Any, Any, Any, Any, Any>())

                // Update to the newest profile.
                profile = newProfile
            }
        }
    }
}
