/*
 * Checks FavoritesManager under a TV configuration, reaching it and the profile manager through
 * the concrete ConnectComponentImpl. Each test sets favorites_mode_supported in the client config
 * map and makes p1 the active profile. It then checks that the favourite-only flag and the
 * favourite channel set follow the active profile, and that the flag reads false whenever the
 * config no longer supports the mode.
 */
package com.symerex.client.connect.core.favorites

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.favorites.FavoritesManager.Companion.isFavoriteModeForActiveProfile
import com.symerex.client.connect.core.profile.LocalProfileData
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.FavoriteData
import com.symerex.client.rest.data.Profile
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 42: favourite channels (ObjectBox) and the favourite-only mode of the TV guide, both kept per profile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class FavoritesJobTest {

    @Test
    fun favouriteOnlyModeIsStoredPerProfileAndOnlyWhereTheConfigSupportsIt() {
        val app = AppManager.appDependencies as ConnectComponentImpl
        assertTrue(AppManager.isTv())
        app.clientConfig.values["favorites_mode_supported"] = true
        val favorites = app.favoritesManager
        // p1 is made active both in the profile manager's info and in the saved local profile
        // data.
        app.profileManager.mProfilesInfo.get().activeProfile = Profile().apply { profile_id = "p1" }
        LocalProfileDataManager(AppPreferences.getInstance()).apply {
            setActiveProfile(LocalProfileData().apply { profile_id = "p1" })
            saveProfiles()
        }
        // Nothing has been stored for p1 yet, so the mode starts off.
        assertFalse(favorites.isFavoriteModeForActiveProfile)

        favorites.updateFavoriteOnlyModeForActiveProfile(true)
        assertTrue(favorites.isFavoriteModeForActiveProfile)
        // Setting the flag for p1 leaves p2 unaffected.
        assertFalse(favorites.isFavoriteModeForProfile("p2"))
        app.clientConfig.values["favorites_mode_supported"] = false
        // The true stored for p1 still reads false once the config drops support, so the check
        // reads the config each time.
        assertFalse(favorites.isFavoriteModeForActiveProfile)
    }

    @Test
    fun favouriteChannelsAreKeptPerProfileAndFavouriteOnlyEndsWhenNoneIsOffered() {
        val app = AppManager.appDependencies as ConnectComponentImpl
        app.clientConfig.values["favorites_mode_supported"] = true
        app.profileManager.mProfilesInfo.get().activeProfile = Profile().apply { profile_id = "p1" }
        val favorites = app.favoritesManager
        // Rows go straight into the ObjectBox box: c1 and c2 for p1, and c3 for p2.
        favorites.store.box.put(FavoriteData().also { it.channelId = "c1"; it.profileId = "p1" })
        favorites.store.box.put(FavoriteData().also { it.channelId = "c2"; it.profileId = "p1" })
        favorites.store.box.put(FavoriteData().also { it.channelId = "c3"; it.profileId = "p2" })

        // Only the active profile p1's channels come back, so c3 is left out.
        assertEquals(setOf("c1", "c2"), favorites.getFavoriteChannelIds())
        assertTrue(favorites.isFavorite("c1"))
        assertFalse(favorites.isFavorite("c3"))

        // The guide has no offer for these channels: a subscription change ends favourite-only mode.
        favorites.updateFavoriteOnlyModeForActiveProfile(true)
        // sendBroadcastSync runs the receivers before it returns, so the assertion below needs no
        // wait.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
            .sendBroadcastSync(Intent("com.symerex.vending.SUBSCRIPTION_CHANGED"))
        assertFalse(favorites.isFavoriteModeForActiveProfile)
    }
}
