package com.symerex.client.rest.settings

import com.google.gson.annotations.SerializedName

/**
 * The settings of a profile as stored on the server: name/value pairs, values Base64 encoded.
 */
data class ProfileSettings(
    @SerializedName("settings") var settingList: MutableList<ProfileSetting> = ArrayList()
)
