package com.symerex.client.connect.core.ott

/**
 * The streaming providers the user turned off, by external provider id; stored as JSON in the
 * profile setting "unselected_ott_providers".
 */
data class UnselectedProvidersSetting(val unselectedProviderIds: List<String> = emptyList())
