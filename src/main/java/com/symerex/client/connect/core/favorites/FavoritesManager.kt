/*
 * Tracks the active profile's favorite channels and its favorite-only mode. Favorite rows come
 * from the ObjectBox box in FavoritesStore and are filtered by the profile id read from
 * ProfileManager on every call, so a profile switch needs no reset. The favorite-only flag is kept
 * per profile in the local profile JSON in preferences; it is read by isFavoriteModeForProfile and
 * written by updateFavoriteOnlyModeForActiveProfile, which also publishes a FavoriteModeEvent. A
 * receiver registered at construction turns the mode off after a subscription change if no
 * favorite channel still has an active offer.
 */
package com.symerex.client.connect.core.favorites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.favorite.FavoriteModeEvent
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.profile.LocalProfiles
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.FavoriteData_
import app.purchase.ContentPurchaseChecker
import java.io.IOException

class FavoritesManager(
    val store: FavoritesStore,
    val profileManager: ProfileManager,
    localBroadcastManager: LocalBroadcastManager,
    private val epgManager: EpgRepository,
    private val prefs: AppPreferences
) {
    var observer: FavoritesObserver? = null

    interface FavoritesObserver

    init {
        // Registration runs in init, so the receiver is live as soon as the manager is built.
        registerSubscriptionChangedBR(localBroadcastManager)
    }

    private fun registerSubscriptionChangedBR(localBroadcastManager: LocalBroadcastManager) {
        localBroadcastManager.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Leaves favorite-only mode once no favorite channel has an offer
                    if (isFavoriteModeForActiveProfile && !hasFavoritesWithOffers()) {
                        updateFavoriteOnlyModeForActiveProfile(false)
                    }
                }
            },
            IntentFilter("com.symerex.vending.SUBSCRIPTION_CHANGED")
        )
    }

    /**
     * Duplicate channel ids across rows collapse in the set, and a profile with no favorites
     * yields an empty set.
     */
    fun getFavoriteChannelIds(): HashSet<String> {
        val channelIds = HashSet<String>()
        val activeProfileId = profileManager.activeProfileId
        val query = store.getFavorites(activeProfileId)
        for (item in query) {
            channelIds.add(item.channelId)
        }
        return channelIds
    }

    /**
     * A favorite whose channel is missing from the EPG or has no channel data counts as having no
     * offer. No favorites gives false, and the scan stops at the first channel with an active
     * offer.
     */
    fun hasFavoritesWithOffers(): Boolean {
        val activeProfileId = profileManager.activeProfileId
        val ids = store.getFavorites(activeProfileId).map { it.channelId }
        return ids.any { id ->
            epgManager.getChannelById(id)?.channelData?.let { ContentPurchaseChecker.hasActiveOffer(it.offers) } ?: false
        }
    }

    /**
     * Counts the rows that match both the channel id and the active profile id, case-sensitively;
     * any count above zero means the channel is a favorite.
     */
    fun isFavorite(channelId: String): Boolean {
        val activeProfileId = profileManager.activeProfileId
        val query = store.box.query()
            .equal(FavoriteData_.channelId, channelId, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
            .equal(FavoriteData_.profileId, activeProfileId, io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
        return query.count() > 0
    }

    fun isFavoriteModeForProfile(profileId: String): Boolean {
        // When favorites mode is unsupported, the answer is false and preferences are not read.
        if (!ClientUtils.isFavoritesModeSupported) return false

        prefs.initLocalProfilesAdapter()
        val jsonLists = prefs.prefs.getString("local_profile_data", "")
        // JSON that throws IOException falls back to an empty profile list, so the profile is not
        // found and the result is false.
        val localProfiles = jsonLists?.let {
            try {
                AppPreferences.localProfilesAdapter.fromJson(it)
            } catch (e: IOException) {
                null
            }
        } ?: LocalProfiles()
        val favoriteMode = localProfiles.local_profiles.find {
            it.profile_id == profileId
        }?.copy()
        return favoriteMode?.copy()?.is_favorite_mode_enabled ?: false
    }

    fun updateFavoriteOnlyModeForActiveProfile(isFavoriteEnabled: Boolean) {
        val localProfileManager = LocalProfileDataManager(prefs)
        val activeProfileId = profileManager.activeProfileId
        // getOrCreateProfile adds an entry for a profile not yet stored, so the flag can be set
        // for any active profile; the event is published only after saveProfiles.
        localProfileManager.getOrCreateProfile(activeProfileId).apply {
            this.is_favorite_mode_enabled = isFavoriteEnabled
            localProfileManager.updateProfile(this)
        }
        localProfileManager.saveProfiles()
        EventHub.getInstance().publish(FavoriteModeEvent(isFavoriteEnabled))
    }

    companion object {
        @JvmStatic
        val FavoritesManager.isFavoriteModeForActiveProfile
            get(): Boolean {
                val activeProfileId = profileManager.activeProfileId
                return isFavoriteModeForProfile(activeProfileId)
            }
    }
}
