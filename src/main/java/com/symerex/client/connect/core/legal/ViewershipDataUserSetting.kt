package com.symerex.client.connect.core.legal

/** An account's saved answer to the viewership data agreement, with the agreement text it answered. */
data class ViewershipDataUserSetting(val accepted: Boolean, val agreement: String)
