package com.symerex.client.connect.core.legal

/** An account's saved answer to the personalized ads agreement, with the agreement text it answered. */
data class PersonalizedAdsUserSetting(val accepted: Boolean, val agreement: String)
