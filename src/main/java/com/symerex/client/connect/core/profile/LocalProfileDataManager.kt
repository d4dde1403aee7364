/*
 * Keeps a small cache of per-profile local data in memory, loaded once from preferences as JSON
 * and written back only when saveProfiles is called. Setting a profile active moves a copy of it
 * to the front of a linked list. Saving trims the list to its first ten entries, so the most
 * recently activated profiles survive. Lookups return the result of copy rather than the stored
 * object.
 */
package com.symerex.client.connect.core.profile

import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.util.StringUtils
import java.io.IOException
import java.util.LinkedList

class LocalProfileDataManager(private val sharedPrefs: AppPreferences) {

    private val profiles : LocalProfiles
    init {
        sharedPrefs.ensureInitialized()
        val json = sharedPrefs.preferences.getString("local_profile_data", "")
        // A null string or an IOException while parsing both lead to the empty LocalProfiles
        // fallback below.
        val storedProfiles = if (json != null) {
            try {
                AppPreferences.localProfilesAdapter.fromJson(json)
            } catch (e: IOException) {
                null
            }
        } else {
            null
        }
        profiles = storedProfiles ?: LocalProfiles()
    }

    fun clearActiveProfile() {
        profiles.local_profiles.forEach { it.is_active_profile = false }
    }

    fun setActiveProfile(activeProfileData : LocalProfileData) {
        // Profiles without an id are ignored, so no anonymous entry reaches the cache.
        if (StringUtils.isEmpty(activeProfileData.profile_id)) {
            return
        }
        clearActiveProfile()
        // Removing every entry with the same id keeps ids unique, and the fresh copy then goes to
        // the front, where the trim in saveProfiles keeps it.
        profiles.local_profiles.removeAll { profile_in_mem -> profile_in_mem.profile_id == activeProfileData.profile_id }
        // The caller's object is marked active as well as the stored copy.
        activeProfileData.is_active_profile = true
        profiles.local_profiles.addFirst(activeProfileData.copy())
    }

    fun findProfile(profileId : String) : LocalProfileData? {
        return profiles.local_profiles.firstOrNull { it.profile_id == profileId }?.copy()?.copy()
    }

    fun getOrCreateProfile(profileId : String) : LocalProfileData {
        return findProfile(profileId) ?: LocalProfileData().apply {
            this.profile_id = profileId
        }
    }

    fun updateProfile(profile: LocalProfileData) {
        profiles.local_profiles.firstOrNull { it.profile_id == profile.profile_id }?.copy(profile)
    }

    fun saveProfiles() {
        // With 12 entries, take(10) keeps the first ten, which are the most recently activated,
        // and drops the two oldest.
        if (profiles.local_profiles.size > 10) {
            // make sure the cache does not grow infinitely...
            profiles.local_profiles = LinkedList(profiles.local_profiles.take(10))
        }
        sharedPrefs.ensureInitialized()
        val json = AppPreferences.localProfilesAdapter.toJson(profiles)
        val editor = sharedPrefs.editor
        editor.putString("local_profile_data", json)
        editor.apply()
    }

}
