/*
 * Passes active-profile changes to the model's onChanged callback. It skips empty values and any
 * profile whose ID matches the last one seen.
 */
package com.symerex.client.connect.tv.profile

import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.functions.Consumer

class ProfileChangeConsumer(val model: ProfileSelectionModel) : Consumer<Optional<Profile>> {

    var lastProfile:Profile? = null

    init {
        lastProfile = model.profileManager.activeProfile
    }

    override fun accept(profile: Optional<Profile>) {

        if (profile is Optional.Some) {
            val newProfile = profile.value
            // When lastProfile is null, any present profile counts as a change.
            if (newProfile.profile_id != lastProfile?.profile_id) {
                lastProfile = newProfile
                model.onChanged?.invoke(newProfile)
            }
        }

    }
}
