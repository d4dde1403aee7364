/*
 * Carries the profile id of a failed switch together with its error.
 */
package com.symerex.client.connect.core.profile

data class ProfileSwitchError(
        val profileId: String,
        val error: Throwable
)
