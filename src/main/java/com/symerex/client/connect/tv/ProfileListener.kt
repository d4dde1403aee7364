package com.symerex.client.connect.tv

/** Told when the profile shown in the profile details screen has changed. */
interface ProfileListener {
    fun onProfileChanged()
}
