/*
 * Supplies a FavoritesManager for dependency injection, built on demand from four injected
 * providers. Each get() call resolves the context, profile manager, EPG repository and
 * preferences, and casts them to their concrete types. It then opens an ObjectBox store named
 * favorites for the FavoritesStore. The context also yields the LocalBroadcastManager instance
 * passed to the manager.
 */
package com.symerex.client.connect.core.datasources

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.favorites.FavoritesManager
import com.symerex.client.connect.core.favorites.FavoritesStore
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.MyObjectBox
import app.connect.component.AppModule
import app.connect.component.ContextHolder
import javax.inject.Provider

class FavoritesManagerProvider(
    val module: ContextHolder,
    val contextProvider: javax.inject.Provider<*>,
    val profileManagerProvider: javax.inject.Provider<*>,
    val epgDataLoaderProvider: javax.inject.Provider<*>,
    val sharedPrefsManagerProvider: javax.inject.Provider<*>
) : javax.inject.Provider<Any> {

    override fun get(): Any {
        // A provider returning any other type fails here with ClassCastException.
        val context = contextProvider.get() as Context
        val profileManager = profileManagerProvider.get() as ProfileManager
        val epgDataLoader = epgDataLoaderProvider.get() as EpgRepository
        val sharedPrefsManager = sharedPrefsManagerProvider.get() as AppPreferences

        // Nothing is cached, so every call builds a new store and a new manager.
        return FavoritesManager(
            FavoritesStore(MyObjectBox.builder().name("favorites").androidContext(context).build()),
            profileManager,
            LocalBroadcastManager.getInstance(context),
            epgDataLoader,
            sharedPrefsManager
        )
    }
}
