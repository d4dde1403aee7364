/*
 * Toggles a channel's favorite status for the active profile when the star icon in an EPG row is
 * clicked, then redraws that row's star. Removal deletes the matching `FavoriteData` rows and can
 * switch off favorites-only filtering. Adding puts a new timestamped row. Each path posts a
 * `FavoriteChannelEvent` with the new state.
 */
package com.symerex.client.connect.core.epg

import android.view.View
import app.connect.component.ConnectComponentImpl
import app.listeners2.FavoritesChangeListener
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.favorites.FavoritesManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.favorite.FavoriteChannelEvent
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.rest.data.FavoriteData
import com.symerex.client.rest.data.FavoriteData_
import io.objectbox.Property
import io.objectbox.query.QueryBuilder

/**
 * Class for listening for clicks on the favorite icon.
 */
class FavoriteClickListener(val owner: EpgRowAdapter, val channelId: String, val holder: EpgRowAdapter.RowViewHolder) : View.OnClickListener {
    /** {@inheritDoc} */
    override fun onClick(v: View) {
        val favoritesManager: FavoritesManager = owner.favorites
        // Read once here, this value decides the branch, so a single click always flips the state
        // seen at click time.
        val isFavorite: Boolean = favoritesManager.isFavorite(channelId)
        var isAdded = false
        val favoritesDb = favoritesManager.store
        val profileManager: ProfileManager = favoritesManager.profileManager

        if (isFavorite) {
            val activeProfileId: String = profileManager.activeProfileId
            EventHub.getInstance().debug("FavoritesDB",
                    "Remove Favorite Data: Channel Id: $channelId Profile Id: $activeProfileId")
            // Rows must match both the channel id and the active profile id, so favorites that
            // other profiles hold on the same channel are kept.
            val builder: QueryBuilder<FavoriteData> = favoritesDb.box.query()
            val channelIdProperty: Property<FavoriteData> = FavoriteData_.channelId
            builder.equal(channelIdProperty, channelId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            val profileIdProperty: Property<FavoriteData> = FavoriteData_.profileId
            builder.equal(profileIdProperty, activeProfileId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            builder.build().remove()
            EventHub.getInstance().postEvent(FavoriteChannelEvent(channelId, false))

            val listener = favoritesManager.observer
            if (listener != null) {
                val changeListener = listener as FavoritesChangeListener
                // leave the favorites-only mode once no favorites are left
                if (LiveFilterManager.getInstance().isFavoritesOnly() && !favoritesManager.hasFavoritesWithOffers()) {
                    LiveFilterManager.getInstance().setFavoritesOnly(false)
                    ToastHelper.showToast(AppManager.appContext,
                            (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.favorites_only_mode_disabled))
                }
            }
        } else {
            // Checked again so that a second row for a channel already marked is not put into the
            // box.
            if (!favoritesManager.isFavorite(channelId)) {
                val data = FavoriteData().also { it.channelId = channelId; it.profileId = profileManager.activeProfileId; it.timestampMs = System.currentTimeMillis() }
                EventHub.getInstance().debug("FavoritesDB", "Add Favorite Data: $data")
                favoritesDb.box.put(data)
            }
            // Set even when the put was skipped, because the channel is a favorite in either case.
            isAdded = true
            EventHub.getInstance().postEvent(FavoriteChannelEvent(channelId, true))
        }

        // The bright star means the channel is now a favorite, and the plain star means it is not.
        val drawable = if (isAdded) R.drawable.fc_bb_cc_star_widget_bright else R.drawable.fc_bb_cc_star_widget
        holder.favoriteIndicator.setImageResource(drawable)
    }
}
