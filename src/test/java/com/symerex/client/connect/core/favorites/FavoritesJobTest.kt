package com.symerex.client.connect.core.favorites

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.favorites.FavoritesManager.Companion.isFavoriteModeForActiveProfile
import com.symerex.client.connect.core.profile.LocalProfileData
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.Profile
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 42: favourite-only mode of the TV guide, stored locally per profile (the ObjectBox favourites open empty in tests). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class FavoritesJobTest {

    @Test
    fun favouriteOnlyModeIsStoredPerProfileAndOnlyWhereTheConfigSupportsIt() {
        val app = AppManager.appDependencies as ConnectComponentImpl
        assertTrue(AppManager.isTv())
        app.clientConfig.values["favorites_mode_supported"] = true
        val favorites = app.favoritesManager
        app.profileManager.mProfilesInfo.get().activeProfile = Profile().apply { profile_id = "p1" }
        LocalProfileDataManager(AppPreferences.getInstance()).apply {
            setActiveProfile(LocalProfileData().apply { profile_id = "p1" })
            saveProfiles()
        }
        assertFalse(favorites.isFavoriteModeForActiveProfile)

        favorites.updateFavoriteOnlyModeForActiveProfile(true)
        assertTrue(favorites.isFavoriteModeForActiveProfile)
        assertFalse(favorites.isFavoriteModeForProfile("p2"))
        app.clientConfig.values["favorites_mode_supported"] = false
        assertFalse(favorites.isFavoriteModeForActiveProfile)
    }
}
