package com.symerex.client.connect.core.profile

/**
 * What the device remembers locally for one profile, stored as JSON in the preferences under
 * "local_profile_data".
 */
class LocalProfileData {
    var profile_id: String = ""
    var account_id: String? = null
    var user_regions: String? = null
    var is_active_profile = false
    @JvmField
    var last_channel_id: String? = null
    @JvmField
    var previous_channel_id: String? = null
    var last_watched_channel_ids: MutableList<String> = ArrayList()
    var recent_searches: MutableList<String> = ArrayList()
    var is_favorite_mode_enabled = false
    var seen_multiview_tutorial_overlay = false
    var has_overlay_been_shown_on_search_screen = false

    /** A separate copy, lists included. */
    fun copy(): LocalProfileData = LocalProfileData().also { it.copy(this) }

    /** Takes every value of [other] into this entry. */
    fun copy(other: LocalProfileData) {
        profile_id = other.profile_id
        account_id = other.account_id
        user_regions = other.user_regions
        is_active_profile = other.is_active_profile
        last_channel_id = other.last_channel_id
        previous_channel_id = other.previous_channel_id
        last_watched_channel_ids = ArrayList(other.last_watched_channel_ids)
        recent_searches = ArrayList(other.recent_searches)
        is_favorite_mode_enabled = other.is_favorite_mode_enabled
        seen_multiview_tutorial_overlay = other.seen_multiview_tutorial_overlay
        has_overlay_been_shown_on_search_screen = other.has_overlay_been_shown_on_search_screen
    }

    /** Most recent first, each channel once, at most [MAX_LAST_WATCHED] entries. */
    fun addLastWatchedChannelId(channelId: String) {
        last_watched_channel_ids.remove(channelId)
        last_watched_channel_ids.add(0, channelId)
        while (last_watched_channel_ids.size > MAX_LAST_WATCHED) {
            last_watched_channel_ids.removeAt(last_watched_channel_ids.size - 1)
        }
    }

    companion object {
        const val MAX_LAST_WATCHED = 10
    }
}
